/*
 * Opens the error screen directly, checks its title, and checks that the top-left control closes
 * it.
 */
package hk.com.quaroren.client.activity.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.quaroren.client.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Test
    public void theErrorScreenShowsItsTitleAndClosesFromTheTopLeft() throws Exception {
        Phone phone = new Phone().launch();
        phone.start("ErrorActivity");
        assertTrue(phone.foreground() instanceof ErrorActivity);
        assertTrue(phone.screen(), phone.screen().contains("tvTitle  TextView  \"出错了\""));
        // Any foreground screen other than ErrorActivity counts as closed.
        phone.click("layoutTopLeft");
        assertFalse(phone.foreground() instanceof ErrorActivity);
    }
}
