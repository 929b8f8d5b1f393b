/*
 * Drives the app through Phone as a finger would, from launch past the guide into the main
 * screen's tabs. The guide is left either by its last page's button or by a back press. The tests
 * then check which tab frame shows, and that seeded goods, shops and a shipping note appear on the
 * home tab.
 */
package hk.com.quaroren.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.com.quaroren.client.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherLeadsPastTheGuideToTheHomeTabWithSeededGoodsAndShops() throws Exception {
        Phone phone = new Phone().launch();
        assertTrue(phone.foreground() instanceof GuideActivity);

        // Position 3 counts from 0, so this turns the pager to its fourth page, where
        // next_textview shows.
        phone.item("guide_viewpager", 3);
        phone.click("next_textview");

        assertTrue(phone.foreground() instanceof MainActivity);
        assertTrue(phone.shows("layoutFrame3"));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("碎花连衣裙") && screen.contains("¥199.0"));
        assertTrue(screen, screen.contains("芳芳小店") && screen.contains("果园零食铺"));
        assertTrue(screen, screen.contains("满200港币免运费"));
    }

    @Test
    public void eachTabButtonShowsItsTab() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        assertTrue(phone.foreground() instanceof MainActivity);

        // Tab 3 comes last, so the loop ends back on the home frame.
        for (int tab : new int[] {1, 2, 4, 5, 3}) {
            phone.click("layoutTabBtn" + tab);
            for (int other = 1; other <= 5; other++) {
                // For each tab, only the frame with the same number shows and the other four are
                // hidden.
                assertEquals("tab " + tab + ", frame " + other, other == tab, phone.shows("layoutFrame" + other));
            }
        }
    }
}
