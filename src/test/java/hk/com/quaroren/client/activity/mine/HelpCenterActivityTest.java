/*
 * Checks the help center: questions start collapsed, tapping one shows its answer and tapping it
 * again hides it, and picking the second type swaps in that type's questions.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.quaroren.client.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void theHomeTabOpensTheHelpCenterWhoseQuestionsShowTheirAnswersOnATap() throws Exception {
        Phone phone = new Phone().launch();
        phone.item("guide_viewpager", 3);
        phone.click("next_textview");
        phone.click("layoutTopLeft");
        assertTrue(phone.foreground() instanceof HelpCenterActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"类型1\"") && screen.contains("\"类型2\"")
                && screen.contains("\"问题1\"") && screen.contains("\"问题2\"") && !screen.contains("答案1"));

        phone.item("lvHelpItemList", 0);
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"答案1\"") && !screen.contains("答案2"));
        phone.item("lvHelpItemList", 0);
        // A second tap on the same question hides its answer again.
        assertFalse(phone.screen().contains("答案1"));

        phone.item("lvHelpType", 1);
        screen = phone.screen();
        // Picking the second type replaces the list, so index 1 then refers to question 4, whose
        // answer appears on a tap.
        assertTrue(screen, screen.contains("\"问题3\"") && screen.contains("\"问题4\"") && !screen.contains("问题1"));
        phone.item("lvHelpItemList", 1);
        assertTrue(phone.screen().contains("\"答案4\""));
    }
}
