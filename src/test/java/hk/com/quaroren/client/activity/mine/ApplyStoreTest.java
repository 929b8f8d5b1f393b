/*
 * Covers applying to open a shop: a user with no shop fills the application and the server records
 * a pending shop, an incomplete form is refused before anything is stored, and a rejected shop
 * reapplies. Each test checks the mine tab's wording alongside the shops row in TestServer's
 * store.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyStoreTest {

    @Test
    public void aUserWithoutAShopAppliesAndTheMineTabShowsItPending() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        // A user with no shop sees the apply entry on the mine tab.
        assertTrue(phone.screen(), phone.screen().contains("申请开店"));

        phone.click("layoutTitleMyStore");
        assertTrue(phone.foreground() instanceof ApplyStoreActivity);
        // Choosing the merchant option is what stores the shop with type 1.
        phone.click("layoutOptionMerchant");
        phone.type("layoutInputStoreName/etItemValue", "小明杂货");
        phone.type("layoutInputStoreAddress/etItemValue", "香港九龙观塘道100号");
        phone.type("layoutInputStorePhone/etItemValue", "91234567");
        phone.type("etStoreIntro", "日用杂货");
        // Each of the two image grids gets one picture: one is counted through
        // ManageStoreTest.photos with kind 3, and the other ends up as the single verifyPapersCopy
        // entry.
        phone.item("gvAddYzzlImg", 0);
        phone.item("android:list", 0);
        phone.item("gvAddYzdtImg", 0);
        phone.item("android:list", 1);
        phone.click("btnApplyStore");
        assertTrue(phone.screen(), phone.screen().contains("收妥您递交的资料"));
        phone.click("android:button1");

        // After the confirmation the mine tab shows the pending text, which matches status 2 on
        // the stored row.
        assertTrue(phone.screen(), phone.screen().contains("申请中，等待审核"));
        // The shop is looked up by userId 1, so the seed buyer account is assumed to be user 1.
        JSONObject shop = TestServer.get().store.first("shops", "userId", 1);
        assertEquals("小明杂货", shop.getString("name"));
        assertEquals(2, shop.getIntValue("status"));
        assertEquals(1, shop.getIntValue("type"));
        assertEquals(1, ManageStoreTest.photos(shop.getLongValue("id"), 3));
        assertEquals(1, shop.getJSONArray("verifyPapersCopy").size());

        // Reopening the apply screen fills it back in from the pending application.
        phone.start("ApplyStoreActivity");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("小明杂货") && screen.contains("香港九龙观塘道100号") && screen.contains("日用杂货"));
    }

    @Test
    public void anIncompleteApplicationIsRefusedWithTheCodesMessage() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTitleMyStore");
        phone.type("layoutInputStoreName/etItemValue", "小明杂货");
        phone.click("btnApplyStore");

        assertTrue(phone.screen(), phone.screen().contains("必须提供全部的资料"));
        // Only the name was typed, and the refusal comes before any shop row is written for the
        // user.
        assertNull(TestServer.get().store.first("shops", "userId", 1));
    }

    @Test
    public void aRejectedShopMayApplyAgainAndItsStoreScreenShowsTheRejection() throws Exception {
        Phone phone = new Phone().launch();
        // Shop 2 is set to status 4 before the newshop account logs in, so the login already sees
        // the rejection.
        TestServer.get().store.byId("shops", 2).put("status", 4);
        phone.back();
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", "newshop");
        phone.type("etLoginPwd", "newshop123");
        phone.click("btnLogin");
        assertTrue(phone.screen(), phone.screen().contains("申请被拒绝，详询客服"));

        phone.start("MyStoreActivity");
        // The store screen refuses entry with a rejection dialog, and its confirm button sends the
        // user back to MainActivity.
        assertTrue(phone.screen(), phone.screen().contains("未能通过审核"));
        phone.click("android:button1");
        assertTrue(phone.foreground() instanceof hk.com.quaroren.client.activity.MainActivity);

        phone.click("layoutTitleMyStore");
        // The apply form reopens carrying the rejected shop's stored name.
        assertTrue(phone.screen(), phone.screen().contains("待审核小铺"));
        phone.item("gvAddYzzlImg", 0);
        phone.item("android:list", 0);
        phone.item("gvAddYzdtImg", 0);
        phone.item("android:list", 0);
        phone.type("etStoreIntro", "深圳电子配件");
        phone.click("btnApplyStore");
        phone.click("android:button1");
        // Reapplying reuses shop 2 rather than creating a new row, putting it back to pending
        // status 2 with the new intro.
        assertEquals(2, TestServer.get().store.byId("shops", 2).getIntValue("status"));
        assertEquals("深圳电子配件", TestServer.get().store.byId("shops", 2).getString("intro"));
    }
}
