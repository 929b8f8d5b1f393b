/*
 * Checks the rows of the mine tab that open web pages or send feedback, each test starting from
 * mineTab in AppSettingActivityTest. webPage reads the front screen's dump and pairs the web
 * view's title with its address, so each expected value has the form "title address". Server pages
 * are built from TestServer's address, while the contact rows use CONTACT_PAGE. The feedback test
 * checks the refusal of an empty box while logged out and then the saved row after login. The last
 * test shows that after login the help-center address carries the user's details.
 */
package hk.com.quaroren.client.activity.mine;

import static hk.com.quaroren.client.activity.mine.AppSettingActivityTest.mineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab's app rows: about and its pages, the feedback box, the help-center and guarantee rows. */
@RunWith(RobolectricTestRunner.class)
public class MineAppPagesTest {
    /**
     * The page that every contact and help-center row opens; once a user is logged in, the
     * help-center row appends query parameters to it.
     */
    static final String CONTACT_PAGE = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2";

    /** The title of the web page screen in front and the address its web view was given. */
    static String webPage(Phone phone) {
        assertTrue(phone.foreground() instanceof CommonWebviewActivity);
        String screen = phone.screen();
        // The dump prints the title as tvTitle, TextView and the quoted text, and the web view as
        // webview, WebView and the address in quotes and angle brackets. Cutting after the first
        // of each and before the closing mark gives, for example, "使用条款
        // <server>/dl/App/terms.html". A screen without either line makes the [1] index throw.
        return screen.split("tvTitle  TextView  \"")[1].split("\"")[0] + " "
                + screen.split("webview  WebView  \"<")[1].split(">\"")[0];
    }

    @Test
    public void aboutOpensTheInnovationTermsAndPrivacyPagesOfTheServer() throws Exception {
        Phone phone = mineTab();
        phone.click("layoutTitleAbout");
        assertTrue(phone.foreground() instanceof AboutActivity);
        String server = TestServer.get().address();
        // Each row pairs the about-screen row to click with the title and address the web page
        // must show.
        String[][] rows = {{"layoutTitleInnovation", "应用创新 " + server + "/dl/App/innovate.html"},
            {"layoutTitleUsageTerm", "使用条款 " + server + "/dl/App/terms.html"},
            {"layoutTitlePrivacyTerm", "隐私条款 " + server + "/dl/App/private_terms.html"},
            {"layoutTitleContactUs", "联系我们 " + CONTACT_PAGE}};
        for (String[] row : rows) {
            phone.click(row[0]);
            assertEquals(row[1], webPage(phone));
            // The top-left button closes the web page, and the check that about is in front again
            // makes sure the next row's click lands there.
            phone.click("layoutTopLeft");
            assertTrue(phone.foreground() instanceof AboutActivity);
        }
    }

    @Test
    public void theFeedbackBoxSendsItsTextAndRefusesAnEmptyBox() throws Exception {
        Phone phone = mineTab();
        // Logged out, an untouched box and a box of only spaces give the same toast, and nothing
        // reaches the feedbacks table.
        phone.click("btnSaveFeedback");
        assertTrue(phone.screen().contains("-- toast: 请输入您要反馈的内容！"));
        phone.type("etFeedbackContent", "   ");
        phone.click("btnSaveFeedback");
        assertTrue(phone.screen().contains("-- toast: 请输入您要反馈的内容！"));
        assertTrue(TestServer.get().store.table("feedbacks").isEmpty());

        // After this login the feedback box is used again, this time with the buyer logged in.
        phone.click("btnLogin");
        phone.type("etAccountName", "buyer");
        phone.type("etLoginPwd", "buyer123");
        phone.click("btnLogin");
        phone.type("etFeedbackContent", "希望增加夜间模式");
        phone.click("btnSaveFeedback");
        String screen = phone.screen();
        // After a successful send the box shows its hint text again, so the sent text was cleared.
        assertTrue(screen, screen.contains("-- toast: 反馈提交成功") && screen.contains("[请输入您的意见或建议]"));
        List<JSONObject> saved = TestServer.get().store.table("feedbacks");
        assertEquals(1, saved.size());
        assertEquals("希望增加夜间模式", saved.get(0).getString("content"));
        // The saved feedback carries the buyer's user id, 1.
        assertEquals(1, saved.get(0).getLongValue("userId"));
    }

    @Test
    public void theHelpCenterGuaranteeAndHiddenLogisticsRowsOfTheMineTab() throws Exception {
        Phone phone = mineTab();
        assertFalse("the code hides the logistics query row", phone.shows("layoutTitleLogisticsQuery"));
        phone.click("layoutTitleHelpCenter");
        assertEquals("联系我们 " + CONTACT_PAGE, webPage(phone));
        phone.back();
        phone.click("layoutTitleSafeguardIntro");
        assertEquals("保障 " + TestServer.get().address() + "/dl/App/guarantee.html", webPage(phone));
        phone.back();

        // The same contact page also opens from the login screen's contact row.
        phone.click("btnLogin");
        phone.click("layoutContactUs");
        assertEquals("联系我们 " + CONTACT_PAGE, webPage(phone));
        phone.back();
        phone.type("etAccountName", "buyer");
        phone.type("etLoginPwd", "buyer123");
        phone.click("btnLogin");
        phone.click("layoutTitleHelpCenter");
        // Logged in, the address gains partnerId, tel, uname and remark for the buyer, with the
        // name percent-encoded.
        assertEquals("the logged-in user's details go with it", "联系我们 " + CONTACT_PAGE
                + "&partnerId=1&tel=91234567&uname=%E5%B0%8F%E6%98%8E&remark=buyer", webPage(phone));
    }
}
