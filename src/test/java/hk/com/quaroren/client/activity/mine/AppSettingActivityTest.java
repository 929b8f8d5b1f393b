/*
 * Checks the app-settings screen and the update check against the TestServer's release table.
 * mineTab gets past the four-page guide and opens the last tab. publishNewerRelease edits the seed
 * "latest" release row in place, so it must run before the app next asks for a release. The tests
 * cover the push switch, cache clearing, the no-update case, the download and install hand-off,
 * and the quiet check that runs on returning to the main screen.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.business.SaveFile2SdcardUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    static Phone mineTab() throws Exception {
        Phone phone = new Phone().launch();
        // Swiping to guide page index 3 and tapping next leaves the first-run guide.
        phone.item("guide_viewpager", 3);
        phone.click("next_textview");
        phone.click("layoutTabBtn5");
        return phone;
    }

    /** The server publishes 1.6.9 (code 166) as its latest release; the app is 1.6.8 (code 165). */
    static void publishNewerRelease() {
        JSONObject release = TestServer.get().store.first("releases", "latest", "true");
        release.put("newVersionCode", 166);
        release.put("newVersionName", "1.6.9");
        release.put("downloadUrl", "/dl/quaroren-1.6.9.apk");
    }

    private static boolean switchShows(Phone phone, String icon) {
        // Matches the screen dump's text for the switch's ImageView, whose drawable name appears
        // in angle brackets.
        return phone.screen().contains("ivNotifySwitch  ImageView  \"<" + icon + ">\"");
    }

    @Test
    public void settingsKeepThePushSwitchClearTheCacheShowTheVersionAndFindNoUpdate() throws Exception {
        // A 3 KB file in the app's save directory is what makes the cache line read "3.00 KB"
        // below.
        File cached = new File(SaveFile2SdcardUtil.getSaveFileRootDirectory(), "crop_contact_us.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        Phone phone = mineTab();
        phone.click("layoutAppSetting");
        assertTrue(phone.foreground() instanceof AppSettingActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"版本 V1.6.8\"") && screen.contains("\"缓存 3.00 KB\""));
        assertTrue(switchShows(phone, "switch_on"));

        phone.click("layoutNotifySwitch");
        assertTrue(switchShows(phone, "switch_off"));
        phone.back();
        phone.click("layoutAppSetting");
        // The switch state survives leaving and reopening the screen, so it is persisted rather
        // than held by the activity.
        assertTrue("kept when the screen opens again", switchShows(phone, "switch_off"));

        phone.click("layoutTitleCache");
        assertTrue(phone.screen().contains("-- dialog: 清除缓存 / 你确定要清除缓存吗？"));
        phone.click("android:button1");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"缓存 0 KB\"") && screen.contains("-- toast: 清除缓存成功"));
        // Clearing the cache deletes the file itself, not just the shown size, which is why the
        // line then reads "0 KB".
        assertFalse(cached.exists());

        phone.click("layoutTitleVersion");
        screen = phone.screen();
        // The seed release is not newer than version 165, so the check only shows a toast and
        // opens no dialog.
        assertTrue(screen, screen.contains("-- toast: 您使用的已经是最新版本了") && !screen.contains("-- dialog"));
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedFromTheServerAndOfferedForInstall() throws Exception {
        Phone phone = mineTab();
        // The release is published after the tab opens but before the version tap, so only the
        // manual check sees it.
        publishNewerRelease();
        phone.click("layoutAppSetting");
        phone.click("layoutTitleVersion");
        assertTrue(phone.screen(), phone.screen().contains("-- dialog: 软件更新 / App有更新，体验更好，实惠更多！"));

        phone.click("android:button1");
        String screen = phone.screen();
        // After the download the app hands the APK to the system as a content URI through its file
        // provider, with the package-archive MIME type.
        assertTrue(screen, screen.contains("-- asked the system: android.intent.action.VIEW "
                + "content://hk.com.quaroren.client.fileprovider/cache/quaroren_1.6.9.apk "
                + "application/vnd.android.package-archive"));
        boolean progressShown = false;
        // Some progress dialog shown during the run must have reached 100, which shows the
        // download finished under a visible progress notice.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progressShown |= d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 100;
        }
        assertTrue("the download's progress notice", progressShown);
        File apk = new File(phone.foreground().getCacheDir(), "quaroren_1.6.9.apk");
        // The downloaded file in the cache directory is exactly 96 KB.
        assertEquals(96 * 1024, apk.length());
    }

    @Test
    public void theStartChecksQuietlyAndPromptsAtMostOnceIn30Minutes() throws Exception {
        Phone phone = mineTab();
        // At start the seed release is not newer, so the quiet check stays silent.
        assertFalse("nothing newer at the seed", phone.screen().contains("-- dialog"));
        publishNewerRelease();
        phone.click("layoutAppSetting");
        phone.click("layoutTopRightBtn2");
        assertTrue(phone.foreground() instanceof MainActivity);
        assertTrue(phone.screen(), phone.screen().contains("-- dialog: 软件更新 / App有更新，体验更好，实惠更多！"));
        // The second button declines the update.
        phone.click("android:button2");

        phone.click("layoutTabBtn5");
        phone.click("layoutAppSetting");
        phone.click("layoutTopRightBtn2");
        assertTrue(phone.foreground() instanceof MainActivity);
        // Coming back to the main screen again right after declining brings no second prompt.
        assertFalse(phone.screen(), phone.screen().contains("-- dialog"));
    }
}
