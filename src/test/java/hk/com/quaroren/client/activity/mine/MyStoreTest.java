/*
 * Follows a logged-in seller from the mine tab into the store screen. The test uploads a new shop
 * thumbnail through the album picker and checks that the shop record now points to a file on the
 * stub server. It then opens the three entry rows in turn and checks which screen comes to the
 * front. Pressing back after each entry returns to the store screen, so the next row can be found.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertTrue;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyStoreTest {

    @Test
    public void theSellerOpensHisStoreUploadsANewThumbnailAndFollowsItsEntries() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        assertTrue(phone.screen(), phone.screen().contains("进入管理"));
        phone.click("layoutTitleMyStore");
        assertTrue(phone.foreground() instanceof MyStoreActivity);
        assertTrue(phone.screen(), phone.screen().contains("我的店铺"));

        phone.click("ivStoreImg");
        assertTrue(phone.screen(), phone.screen().contains("相册选择"));
        // These are the same menu, picker and done steps as ManageStoreTest.addPhoto, here started
        // from the thumbnail image.
        phone.click("btn_menu#2");
        phone.item("android:list", 0);
        phone.click("btn_done");
        assertTrue(phone.foreground() instanceof MyStoreActivity);
        String url = TestServer.get().store.byId("shops", 1).getString("thumbnailImageUrl");
        // The saved thumbnail address begins with the stub server's address, so the uploaded
        // file's address was written to the shop.
        assertTrue(url, url.startsWith(TestServer.get().address() + "/"));

        phone.click("layoutManageStore");
        assertTrue(phone.foreground() instanceof ManageStoreActivity);
        phone.back();
        // The shipping entry is an item layout whose list_item child takes the click.
        phone.click("itemShippingSetting/list_item");
        assertTrue(phone.foreground() instanceof ShippingSettingActivity);
        phone.back();
        phone.click("layoutManageProduct");
        assertTrue(phone.foreground() instanceof ManageProductActivity);
    }
}
