/*
 * Submits a suggestion from the contact-us screen to TestServer. The test first checks the call
 * button's dial request and that an empty message is refused. It then attaches one picture and
 * submits, and reads the stored row and the uploaded picture back from the server.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void aSuggestionWithTypeTextContactAndAPictureIsStoredAndAnEmptyOneRefused() throws Exception {
        Phone phone = new Phone().launch();
        phone.item("guide_viewpager", 3);
        phone.click("next_textview");
        phone.start("ContactUsActivity");
        phone.click("tvCallUs");
        // The call button only asks the system to dial, handing over a tel: URI.
        assertTrue(phone.screen().contains("-- asked the system: android.intent.action.DIAL tel:4000000000"));
        // The third type option shows as selected, yet it is stored as type 2 below.
        phone.click("layoutType3");
        assertTrue(phone.screen().contains("ivTypeComplain  ImageView  \"<icon_selected_orange>\""));
        phone.type("etContactInfo", "91234567");
        phone.click("tvSubmit");
        assertTrue(phone.screen().contains("-- toast: 请输入您要提交的内容！"));
        // The empty message is refused on the phone, before anything reaches the suggestions
        // table.
        assertTrue(TestServer.get().store.table("suggestions").isEmpty());

        phone.item("gvUploadImg", 0);
        // The picture is chosen through the upload menu's second entry and then the first list
        // item.
        phone.item("layout_menu", 1);
        phone.item("android:list", 0);
        phone.click("btn_done");
        assertTrue(phone.foreground() instanceof ContactUsActivity);
        // The grid counts 2: the chosen picture plus the cell used to add more.
        assertEquals("the picture and the add cell", 2, ((android.widget.GridView) phone.view("gvUploadImg")).getCount());

        phone.type("etContent", "送货太慢了");
        phone.click("tvSubmit");
        assertTrue(phone.screen().contains("-- toast: 保存信息成功！"));
        // A successful submit closes the contact screen.
        assertFalse(phone.foreground() instanceof ContactUsActivity);
        List<JSONObject> saved = TestServer.get().store.table("suggestions");
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getIntValue("type"));
        assertEquals("送货太慢了", saved.get(0).getString("content"));
        assertEquals("91234567", saved.get(0).getString("contactInfo"));
        String picture = saved.get(0).getJSONArray("images").getString(0);
        assertTrue(picture, picture.startsWith(TestServer.get().address() + "/"));
        // The stored image URL points at the test server and can be read back, which shows the
        // picture was uploaded before the suggestion was saved.
        try (InputStream in = new URL(picture).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
