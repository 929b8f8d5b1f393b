/*
 * Opens the guarantee statement from the home tab and checks its section titles. It then follows
 * the contact link into the web page and closes the screen with the left top button.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.quaroren.client.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuaranteeStatementActivityTest {

    @Test
    public void theHomeTabOpensTheGuaranteeStatementAndItsContactPage() throws Exception {
        Phone phone = new Phone().launch();
        phone.item("guide_viewpager", 3);
        phone.click("next_textview");
        phone.click("layoutGuaranteeStatement");
        assertTrue(phone.foreground() instanceof GuaranteeStatementActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"消费保障说明\"") && screen.contains("\"实体店\"") && screen.contains("\"核实验证\"")
                && screen.contains("\"保险保障\"") && screen.contains("\"承诺赔付\""));
        phone.click("layoutTopRightBtn1");
        // The top right button opens the contact web page; MineAppPagesTest.webPage reports its
        // title and address, which must match the shared contact page.
        assertEquals("联系我们 " + MineAppPagesTest.CONTACT_PAGE, MineAppPagesTest.webPage(phone));
        phone.back();
        phone.click("layoutTopLeftBtn");
        assertFalse(phone.foreground() instanceof GuaranteeStatementActivity);
    }
}
