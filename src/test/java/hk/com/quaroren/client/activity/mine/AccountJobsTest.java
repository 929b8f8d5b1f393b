/*
 * Runs the account jobs from the mine tab against the TestServer store: registering and resetting
 * passwords with SMS codes, logging in and out, editing the account, uploading a portrait, and how
 * the tab reflects orders and shop status. The helpers compose. mineTab opens the tab while logged
 * out, and logIn fills and submits a login form already on screen. switchTo logs out and back in
 * as another account. hongKongCode drives the country dialog and returns the code issued, read
 * back through TestServer.smsCode. Checks look at the screen's texts and toasts, the users rows
 * and LoginUtil's stored session.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.MainActivity;
import hk.com.quaroren.client.business.login.LoginUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through the real screens, from the mine tab, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static Phone mineTab() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutTabBtn5");
        return phone;
    }

    private static void logIn(Phone phone, String account, String password) throws Exception {
        phone.type("etAccountName", account);
        phone.type("etLoginPwd", password);
        phone.click("btnLogin");
    }

    /**
     * Needs a logged-in mine tab, because logging out is what brings back the login button that
     * opens the form logIn fills.
     */
    private static void switchTo(Phone phone, String account, String password) throws Exception {
        phone.click("btnLogout");
        phone.click("btnLogin");
        logIn(phone, account, password);
    }

    /**
     * Gives the text null when there is no toast, so every check compares strings.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject user(long id) {
        return TestServer.get().store.byId("users", id);
    }

    /** Picks Hong Kong (+852) in the country dialog and asks for the SMS code to the number; returns the code. */
    private static String hongKongCode(Phone phone, String number, String sendButton) throws Exception {
        // Row 1 of the country list is Hong Kong, confirmed by the +852 code shown.
        phone.click("layoutSelectCountry");
        phone.item("rvItems", 1);
        assertEquals("+852", phone.text("tvCountryCode"));
        phone.type("etPhoneNum", number);
        phone.click(sendButton);
        // Returns null when no code was issued to the number, as the refusal test expects.
        return TestServer.smsCode(number);
    }

    @Test
    public void registerWithTheSmsCodeCreatesTheUserLogsInAndTheMineTabShowsTheAccount() throws Exception {
        Phone phone = mineTab();
        phone.click("btnRegister");
        // 95556666 belongs to no user yet, so a code is sent and the success toast appears.
        String code = hongKongCode(phone, "95556666", "btnSendVerifyCode");
        assertEquals("短信验证码发送成功", toast());
        phone.type("etVerifyCode", code);
        phone.type("etUserName", "newbie");
        phone.type("etLoginPwd", "secret99");
        phone.type("etPwdConfirm", "secret99");
        phone.click("btnRegister");

        assertTrue(phone.foreground() instanceof MainActivity);
        assertEquals("注册成功", toast());
        assertEquals("newbie", phone.text("tvLoginedAccountName"));
        assertTrue(phone.shows("btnLogout"));
        // The new row keeps the number without its prefix, 852 as the national code and the
        // password as typed, and its id becomes the logged-in user id.
        JSONObject created = TestServer.get().store.first("users", "mobile", "95556666");
        assertEquals("852", created.getString("mobileNationalCode"));
        assertEquals("newbie", created.getString("accountName"));
        assertEquals("secret99", created.getString("password"));
        assertEquals(created.getLongValue("id"), LoginUtil.getLoginedUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerRefusesAKnownNumberAWrongCodeAndABadNumber() throws Exception {
        Phone phone = mineTab();
        phone.click("btnRegister");
        // 91234567 already belongs to user 1, so no code is issued and sending reports failure.
        assertNull(hongKongCode(phone, "91234567", "btnSendVerifyCode"));
        assertEquals("短信验证码发送失败", toast());

        phone.type("etPhoneNum", "95556666");
        // No code was ever issued to 95556666, so 123456 is refused as wrong and no user is
        // created.
        phone.type("etVerifyCode", "123456");
        phone.type("etLoginPwd", "secret99");
        phone.type("etPwdConfirm", "secret99");
        phone.click("btnRegister");
        assertEquals("验证码错误", toast());
        assertNull(TestServer.get().store.first("users", "mobile", "95556666"));

        // A three-digit number is refused with the enter-a-correct-number toast.
        phone.type("etPhoneNum", "123");
        phone.click("btnRegister");
        assertEquals("请输入正确的电话号码", toast());
    }

    @Test
    public void logInByPhoneStoresTheSessionAndTheMineTabShowsTheAccount() throws Exception {
        // Logging in by mobile number works like logging in by account name. The tab shows the
        // typed number, whereas a login as buyer shows buyer.
        Phone phone = Phone.loggedIn("91234567", "buyer123");

        assertTrue(phone.foreground() instanceof MainActivity);
        assertEquals("登录成功", toast());
        assertEquals("91234567", phone.text("tvLoginedAccountName"));
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(LoginUtil.isLogined(ctx));
        assertEquals(1, LoginUtil.getLoginedUserId(ctx));
        // User 1's flags enable the IM chat but not WeChat Pay.
        assertEquals(Boolean.TRUE, LoginUtil.getUserFlags(ctx).get(LoginUtil.FLAG_TIM));
        assertEquals(Boolean.FALSE, LoginUtil.getUserFlags(ctx).get(LoginUtil.FLAG_WX_PAY));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        Phone phone = mineTab();
        phone.click("btnLogin");
        phone.type("etAccountName", "buyer");
        // An empty password is caught by a toast before the real attempt with a wrong one.
        phone.click("btnLogin");
        assertEquals("请输入密码！", toast());
        logIn(phone, "buyer", "buyer999");

        // The server's wrong-account-or-password message is shown, the login screen stays and no
        // session is stored.
        assertTrue(phone.foreground() instanceof LoginActivity);
        assertEquals("账号或密码错误", toast());
        assertFalse(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void resetPasswordBySmsThenOnlyTheNewPasswordLogsIn() throws Exception {
        Phone phone = mineTab();
        phone.click("btnLogin");
        phone.click("layoutForgetPwd");
        phone.type("etVerifyCode", hongKongCode(phone, "91234567", "btnSendSms"));
        assertEquals("短信验证码已发送到您的手机", toast());
        phone.type("etLoginPwd", "fresh123");
        phone.type("etPwdConfirm", "fresh123");
        phone.click("btnResetPwd");

        assertEquals("重置成功", toast());
        assertTrue(phone.foreground() instanceof LoginActivity);
        // After the reset the old password fails and the new one logs in.
        logIn(phone, "buyer", "buyer123");
        assertEquals("账号或密码错误", toast());
        logIn(phone, "buyer", "fresh123");
        assertEquals("登录成功", toast());
        assertEquals("buyer", phone.text("tvLoginedAccountName"));
    }

    @Test
    public void resetWithAWrongCodeFailsAndKeepsThePassword() throws Exception {
        Phone phone = mineTab();
        phone.click("btnLogin");
        phone.click("layoutForgetPwd");
        String code = hongKongCode(phone, "91234567", "btnSendSms");
        // The typed code is chosen to differ from the issued one: 000000, unless that is the code,
        // in which case 111111.
        phone.type("etVerifyCode", "000000".equals(code) ? "111111" : "000000");
        phone.type("etLoginPwd", "fresh123");
        phone.type("etPwdConfirm", "fresh123");
        phone.click("btnResetPwd");

        // The reset fails, the reset screen stays, and user 1 keeps buyer123.
        assertEquals("密码重置失败，请稍后再试", toast());
        assertTrue(phone.foreground() instanceof ResetPwdActivity);
        assertEquals("buyer123", user(1).getString("password"));
    }

    @Test
    public void logOutBringsBackTheButtonsDropsTheTicketAndReleasesTheChatMark() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        // Opening the conversation tab marks user 1's chat device, so logout has a mark to
        // release.
        phone.click("layoutTabBtn2");
        assertNotNull(user(1).getString("timDevice"));
        phone.click("layoutTabBtn5");
        phone.click("btnLogout");

        assertTrue(phone.shows("btnLogin") && phone.shows("btnRegister"));
        assertFalse(phone.shows("btnLogout") || phone.shows("tvLoginedAccountName"));
        // After logout the stored ticket is an empty string and the device mark is cleared.
        assertEquals("", LoginUtil.getOriginalTicket(RuntimeEnvironment.getApplication()));
        assertNull(user(1).getString("timDevice"));
    }

    @Test
    public void accountSettingsShowTheUserAndSaveNicknamePrivateInfoAndPassword() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutAccountSetting");
        // Fields are addressed as container/child because each row reuses the same tvItemIntro or
        // etItemValue id.
        assertEquals("buyer", phone.text("layoutTitleAccountInfo/tvItemIntro"));
        assertEquals("小明", phone.text("layoutInputNickName/etItemValue"));
        phone.type("layoutInputNickName/etItemValue", "明仔");
        phone.click("btnSaveAccountInfo");
        assertEquals("保存昵称成功", toast());
        assertEquals("明仔", user(1).getString("nickName"));

        // The settings screen is opened again before each group, and it shows the nickname just
        // saved.
        phone.click("layoutAccountSetting");
        assertEquals("明仔", phone.text("layoutInputNickName/etItemValue"));
        phone.type("layoutInputRealName/etItemValue", "陈小明");
        phone.type("layoutInputIDCard/etItemValue", "A7654321");
        phone.click("btnSaveMoreInfo");
        assertEquals("完善信息保存成功", toast());
        assertEquals("陈小明", user(1).getString("realName"));
        assertEquals("A7654321", user(1).getString("idNumber"));

        phone.click("layoutAccountSetting");
        phone.type("layoutInputOldPwd/etItemValue", "buyer123");
        phone.type("layoutInputNewPwd/etItemValue", "newpass1");
        phone.type("layoutInputConfirmPwd/etItemValue", "newpass1");
        phone.click("btnSaveUpdPwdInfo");
        assertEquals("修改密码成功", toast());
        // A password change ends on MainActivity with the new password stored for user 1.
        assertTrue(phone.foreground() instanceof MainActivity);
        assertEquals("newpass1", user(1).getString("password"));
    }

    @Test
    public void aWrongOldPasswordOrABlankNicknameIsRefused() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutAccountSetting");
        phone.type("layoutInputOldPwd/etItemValue", "not-mine");
        phone.type("layoutInputNewPwd/etItemValue", "newpass1");
        phone.type("layoutInputConfirmPwd/etItemValue", "newpass1");
        phone.click("btnSaveUpdPwdInfo");
        assertEquals("原密码错误", toast());
        assertEquals("buyer123", user(1).getString("password"));

        // A nickname of one space counts as blank: it is refused with a toast, the settings screen
        // stays, and 小明 is kept.
        phone.type("layoutInputNickName/etItemValue", " ");
        phone.click("btnSaveAccountInfo");
        assertEquals("请输入昵称", toast());
        assertTrue(phone.foreground() instanceof AccountSettingActivity);
        assertEquals("小明", user(1).getString("nickName"));
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAndSavedAsThePortrait() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        // User 1 starts with no portrait drawable.
        assertNull(((ImageView) phone.view("ivHeadImg")).getDrawable());
        phone.click("btnChangePic");
        // Menu item 1, then the first entry of the picker list, then the done button pick and crop
        // a picture.
        phone.item("layout_menu", 1);
        phone.item("android:list", 0);
        phone.click("btn_done");

        assertEquals("上传头像成功", toast());
        String url = user(1).getString("portraitImgUrl");
        // The saved URL lies under TestServer's own address, and opening it yields at least one
        // byte, so the uploaded file is served back.
        assertTrue(url, url.startsWith(TestServer.get().address() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
        assertNotNull(((ImageView) phone.view("ivHeadImg")).getDrawable());
    }

    @Test
    public void theMineTabShowsTheBuyersOrderCountsAndTheShopRowByItsStatus() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        List<Class<?>> opened = new ArrayList<>();
        // Each created activity's superclass is recorded, so opened matches a screen class only
        // when the created instance's class directly extends it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                opened.add(activity.getClass().getSuperclass());
            }
        });
        // The buyer has one order behind each of the first three order entries.
        assertEquals("1", phone.text("layoutMyOrderIcon1/tvUnreadTxt"));
        assertEquals("1", phone.text("layoutMyOrderIcon2/tvUnreadTxt"));
        assertEquals("1", phone.text("layoutMyOrderIcon3/tvUnreadTxt"));
        // With no shop, the row offers to apply for one and the store-management row is hidden.
        assertEquals("申请开店", phone.text("layoutTitleMyStore/tvItemName"));
        assertFalse(phone.shows("layoutManageStore"));
        phone.click("layoutTitleMyStore");
        assertTrue(opened.contains(ApplyStoreActivity.class));
        // The check above is about creation, so back is pressed only if the apply screen really is
        // in front, which leaves the mine tab for switchTo.
        if (phone.foreground() instanceof ApplyStoreActivity) {
            phone.back();
        }
        switchTo(phone, "seller", "seller123");
        // The seller's shop row offers to enter management and the second store badge shows one,
        // while the buyer's order badge is hidden.
        assertEquals("进入管理", phone.text("layoutTitleMyStore/ivMoreTxt"));
        assertEquals("1", phone.text("layoutMyStoreIcon2/tvUnreadTxt"));
        assertFalse(phone.shows("layoutMyOrderIcon1/tvUnreadTxt"));
        phone.click("layoutTitleMyStore");
        assertTrue(opened.contains(MyStoreActivity.class));
        if (phone.foreground() instanceof MyStoreActivity) {
            phone.back();
        }
        switchTo(phone, "newshop", "newshop123");
        assertEquals("申请中，等待审核", phone.text("layoutTitleMyStore/ivMoreTxt"));
        opened.clear();
        phone.click("layoutTitleMyStore");
        // A shop still under review shows the waiting text, and tapping the row opens no screen at
        // all.
        assertTrue(opened.isEmpty());

        switchTo(phone, "rejected", "rejected123");
        assertEquals("申请被拒绝，详询客服", phone.text("layoutTitleMyStore/ivMoreTxt"));
        phone.click("layoutTitleMyStore");
        // A rejected application says so, and tapping the row opens the apply screen again.
        assertTrue(opened.contains(ApplyStoreActivity.class));
    }

    @Test
    public void aPasswordResetEndsTheAccountsLoginsSoTheMineTabClosesWithTheMessage() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.start("ResetPwdActivity");
        // Resetting the password of the logged-in account by SMS ends that account's logins, so
        // the app reports the lost session and closes.
        phone.type("etVerifyCode", hongKongCode(phone, "91234567", "btnSendSms"));
        phone.type("etLoginPwd", "fresh123");
        phone.type("etPwdConfirm", "fresh123");
        phone.click("btnResetPwd");

        assertEquals("您的登录状态已失效，请重新登录！", toast());
        assertFalse(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
        // With no screen left, the screen dump begins with the closed marker.
        assertTrue(phone.screen(), phone.screen().startsWith("== (the app has closed)"));
    }

    /** Activity lifecycle callbacks that only a test's own override reads. */
    private abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Every callback except onActivityCreated gets an empty body here, and onActivityCreated
         * stays abstract, so a test's anonymous subclass supplies only that one.
         */
        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Test
    public void aTicketTheServerNoLongerKnowsEndsTheLoginWithAMessage() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        // TestServer.fresh() is called while the phone still holds its ticket. Opening account
        // settings then shows the lost-session toast, ends the login, and leaves MainActivity in
        // front with the login buttons.
        TestServer.fresh();
        phone.click("layoutAccountSetting");

        assertEquals("您的登录状态已失效，请重新登录！", toast());
        assertTrue(phone.foreground() instanceof MainActivity);
        assertFalse(LoginUtil.isLogined(RuntimeEnvironment.getApplication()));
        assertTrue(phone.shows("btnLogin") && phone.shows("btnRegister"));
    }
}
