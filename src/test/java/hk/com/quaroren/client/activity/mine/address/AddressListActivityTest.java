/*
 * Walks the buyer's address list from account settings: add, which is refused without a phone
 * number, then edit, make default and delete. Each step is checked by its latest toast and by the
 * receivers table. The buyer starts with two addresses, so the added one is the third row of the
 * table and record id 3.
 */
package hk.com.quaroren.client.activity.mine.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.mine.AccountSettingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

    private static List<JSONObject> receivers() {
        // The table is read again on each call, so every check sees the changes made so far.
        return TestServer.get().store.table("receivers");
    }

    @Test
    public void accountSettingsAddressesAreAddedEditedMadeTheOneDefaultAndDeleted() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutAccountSetting");
        phone.click("layoutTitleAddressList");
        assertTrue(phone.foreground() instanceof AddressListActivity);
        phone.click("btnAddAddress");
        phone.type("etName", "阿强");
        phone.click("btnSave");
        // A name without a phone number is refused, and the table still has its two rows.
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        assertEquals(2, receivers().size());
        phone.type("etPhone", "98765432");
        phone.type("etAddressDetail", "香港沙田大围道1号");
        phone.click("btnSave");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful add returns to account settings rather than the list, so the list is opened
        // again before editing.
        assertTrue(phone.foreground() instanceof AccountSettingActivity);
        JSONObject added = receivers().get(2);
        assertEquals("阿强", added.getString("name"));
        assertEquals(1, added.getLongValue("userId"));
        assertEquals(0, added.getIntValue("isDefault"));

        phone.click("layoutTitleAddressList");
        phone.click("layoutEditAddress#3");
        // The edit form is filled with the added address, as its detail text shows.
        assertTrue(phone.screen().contains("香港沙田大围道1号"));
        phone.type("etAddressDetail", "香港沙田车公庙路2号");
        phone.click("btnSave");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen().contains("香港沙田车公庙路2号"));
        assertEquals("香港沙田车公庙路2号", TestServer.get().store.byId("receivers", 3).getString("address"));

        phone.click("layoutSetDefault#3");
        phone.click("android:button1");
        assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
        // Afterwards only record 3 is the default and every other record is 0, so setting a
        // default clears the previous one.
        for (JSONObject r : receivers()) {
            assertEquals(r.toString(), r.getLongValue("id") == 3 ? 1 : 0, r.getIntValue("isDefault"));
        }

        phone.click("layoutDelAddress#1");
        phone.click("android:button1");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted address's text leaves the list and the table is back to two rows.
        assertFalse(phone.screen().contains("香港九龙观塘道100号"));
        assertEquals(2, receivers().size());
    }
}
