/*
 * Drives the seller's goods-management screen on a simulated phone and checks each action both on
 * screen and in the stub server's store. manageProduct logs in as the seller and opens the screen
 * through the same entry the paging test reaches by hand. The first test takes one shop's goods
 * through search, take-off, put-on, delete and preview. The second seeds extra goods before the
 * first load to check paging on scroll. The third flips the shop's status in the store to check
 * that putting goods on sale is refused.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.search.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageProductTest {

    private static Phone manageProduct() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutMyStoreIcon3");
        return phone;
    }

    @Test
    public void theSellerSearchesTakesOffPutsOnRemovesAndPreviewsGoods() throws Exception {
        Phone phone = manageProduct();
        String screen = phone.screen();
        // Before any action, the on-sale list holds two of the goods and not the third; the
        // off-sale tab later shows that third one.
        assertTrue(screen, screen.contains("纯棉T恤") && screen.contains("碎花连衣裙") && !screen.contains("手机壳"));

        // Typing filters the on-sale list down to one matching row, so the next take-off click can
        // only hit goods 1.
        phone.type("etSearchContent", "连衣裙");
        assertFalse(phone.screen(), phone.screen().contains("纯棉T恤"));
        phone.click("rvOnSaleProductList/layoutDownProduct");
        assertTrue(phone.screen(), phone.screen().contains("确定要将此商品下架吗？"));
        // The take-off only reaches the store after the dialog's positive button confirms it;
        // inSale of goods 1 then reads 0.
        phone.click("android:button1");
        assertEquals(0, TestServer.get().store.byId("goods", 1).getIntValue("inSale"));
        // The search is cleared so the off-sale tab that follows is not filtered.
        phone.type("etSearchContent", "");

        phone.click("tvTabSaleOutProduct");
        assertTrue(phone.screen(), phone.screen().contains("碎花连衣裙") && phone.screen().contains("手机壳"));
        // The first row's name tells which goods the next put-on click targets: goods 5 here.
        assertEquals("手机壳", phone.text("rvSaleOutProductList/tvProductName"));
        phone.click("rvSaleOutProductList/layoutUpdateProduct");
        assertTrue(phone.screen(), phone.screen().contains("确定要将此商品上架，对外销售吗？"));
        phone.click("android:button1");
        assertEquals(1, TestServer.get().store.byId("goods", 5).getIntValue("inSale"));
        // Goods 5 has left the off-sale list once on sale, so goods 1 is now first and the delete
        // click targets it.
        assertEquals("碎花连衣裙", phone.text("rvSaleOutProductList/tvProductName"));
        phone.click("rvSaleOutProductList/layoutDelProduct");
        assertTrue(phone.screen(), phone.screen().contains("你确定要删除这件商品吗？"));
        phone.click("android:button1");
        // A delete sets a removed flag on the goods record; the record itself stays readable by
        // id.
        assertTrue(TestServer.get().store.byId("goods", 1).getBooleanValue("removed"));

        phone.click("tvTabOnSaleProduct");
        assertFalse(phone.screen(), phone.screen().contains("碎花连衣裙"));
        assertTrue(phone.screen(), phone.screen().contains("手机壳"));
        // Tapping the first on-sale row opens the detail screen as a preview.
        phone.item("rvOnSaleProductList", 0);
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
    }

    @Test
    public void theListsComeInPagesAsTheSellerScrolls() throws Exception {
        // This test starts logged out and logs in by hand, so the twelve copies are in the store
        // before the goods list first loads.
        Phone phone = new Phone().launch();
        for (int i = 1; i <= 12; i++) {
            // Each copy of goods 2 differs only in its name, so twelve extra rows join the
            // seller's on-sale list.
            JSONObject goods = (JSONObject) TestServer.get().store.byId("goods", 2).clone();
            goods.put("goodsName", "袜子" + i);
            TestServer.get().store.add("goods", goods);
        }
        phone.back();
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", "seller");
        phone.type("etLoginPwd", "seller123");
        phone.click("btnLogin");
        phone.click("layoutMyStoreIcon3");
        // The last copy added heads the list, and goods 1 is not loaded yet, so the first page
        // stops before it.
        assertEquals("袜子12", phone.text("rvOnSaleProductList/tvProductName"));
        assertFalse(phone.screen(), phone.screen().contains("碎花连衣裙"));

        // The loop scrolls at most six times and stops as soon as goods 1 shows, so it fails only
        // if paging never reaches it.
        for (int i = 0; i < 6 && !phone.screen().contains("碎花连衣裙"); i++) {
            phone.scroll("rvOnSaleProductList");
        }
        assertTrue(phone.screen(), phone.screen().contains("碎花连衣裙"));
    }

    @Test
    public void goodsOfAShopThatIsNotOpenAreNotPutOnSale() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        // Shop status 1 is set before the screen opens, and the put-on attempt then ends in the
        // refusal message.
        TestServer.get().store.byId("shops", 1).put("status", 1);
        phone.click("layoutMyStoreIcon3");
        phone.click("tvTabSaleOutProduct");
        phone.click("rvSaleOutProductList/layoutUpdateProduct");
        assertTrue(phone.screen(), phone.screen().contains("不能上架商品"));
        phone.click("android:button1");

        // This round opens the screen with status 0 and sets status 1 only afterwards. The refusal
        // therefore shows even though the screen loaded while the shop was open.
        TestServer.get().store.byId("shops", 1).put("status", 0);
        phone.back();
        phone.click("layoutMyStoreIcon3");
        TestServer.get().store.byId("shops", 1).put("status", 1);
        phone.click("tvTabSaleOutProduct");
        phone.click("rvSaleOutProductList/layoutUpdateProduct");
        phone.click("android:button1");
        assertTrue(phone.screen(), phone.screen().contains("不能上架商品"));
        // After the refusal, goods 5 is still off sale in the store.
        assertEquals(0, TestServer.get().store.byId("goods", 5).getIntValue("inSale"));
    }
}
