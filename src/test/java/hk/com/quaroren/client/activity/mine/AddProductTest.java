/*
 * Drives the add-product screen through a Robolectric phone logged in as the seed seller, then
 * checks both the UI and the rows the in-process TestServer stored. addProduct opens the form from
 * the store page, and each test then fills fields, picks media and submits. The first test traces
 * a full goods item with two specs and media into the goods table. The second shows that a shop
 * without shipping terms is routed to the shipping settings first. The third shows that a goods
 * item with no picture never reaches the table.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    /**
     * Shared entry path: a logged-in seller taps the store icon, then the add link, and the phone
     * is returned sitting on the empty form.
     */
    private static Phone addProduct() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutMyStoreIcon3");
        phone.click("tvAddProduct");
        return phone;
    }

    @Test
    public void theSellerAddsAGoodsWithSpecsPhotosAndAVideoAndItListsOffSale() throws Exception {
        Phone phone = addProduct();
        assertTrue(phone.foreground() instanceof AddProductActivity);
        // The form opens with the shop's stored first-weight shipping fee already filled in, which
        // here is 10.
        assertEquals("10", phone.text("tvFirstWeightShipping"));

        phone.type("etProductName", "真丝围巾");
        phone.type("etProductPrice", "128");
        phone.type("etProductBrand", "芳芳");
        phone.type("layoutInputGoodsSourceArea/etItemValue", "杭州");
        phone.type("etProductIntro", "桑蚕丝，长180厘米");
        phone.type("etBarcodeProperty", "红色");
        phone.type("etPrice", "128");
        phone.type("etMerchantCode", "SJ-01");
        // Each layoutSave click commits the spec row typed above it, so the second pair of fields
        // below belongs to a second spec.
        phone.click("layoutSave");
        phone.type("etBarcodeProperty#2", "蓝色");
        phone.type("etPrice#2", "138");
        phone.click("layoutSave");
        // One picture goes to the main grid and two go to the intro grid, which together make the
        // three photos asserted below.
        phone.item("gvProductImg", 0);
        phone.item("android:list", 0);
        phone.click("btn_done");
        phone.item("gvProductIntroImg", 0);
        phone.item("android:list", 0);
        phone.item("android:list", 1);
        phone.click("android:button1");
        phone.item("gvMicroVideos", 0);
        phone.item("android:list", 0);
        phone.click("btnAddProduct");

        // Ending on ManageProductActivity's off-sale list, rather than the on-sale one, agrees
        // with the inSale value of 0 checked below.
        assertTrue(phone.screen(), phone.screen().contains("添加成功"));
        assertTrue(phone.foreground() instanceof ManageProductActivity);
        assertTrue(phone.screen(), phone.text("rvSaleOutProductList/tvProductName").equals("真丝围巾"));
        List<JSONObject> goods = TestServer.get().store.table("goods");
        // The new goods item is taken as the last row of the table, so this relies on nothing else
        // adding goods during the test.
        JSONObject added = goods.get(goods.size() - 1);
        assertEquals("真丝围巾", added.getString("goodsName"));
        assertEquals(0, added.getIntValue("inSale"));
        // Prices are stored in hundredths: the typed 128 becomes 12800, and the second spec's 138
        // becomes 13800.
        assertEquals(12800, added.getIntValue("nowPrice"));
        JSONArray skus = added.getJSONArray("barcodes");
        assertEquals("红色", skus.getJSONObject(0).getString("productProperty"));
        // The merchant code is stored with a "1:" prefix ahead of the typed SJ-01.
        assertEquals("1:SJ-01", skus.getJSONObject(0).getString("merchantCode"));
        assertEquals(13800, skus.getJSONObject(1).getLongValue("price"));
        assertEquals(3, added.getJSONArray("photos").size());
        JSONObject video = added.getJSONArray("videos").getJSONObject(0).getJSONObject("video");
        assertTrue(video.toString(), video.getString("playUrl").startsWith(TestServer.get().address()));
        // Fetching the play URL from the test server proves the whole 1200 KB video was uploaded,
        // not just recorded.
        try (java.io.InputStream in = new java.net.URL(video.getString("playUrl")).openStream()) {
            assertEquals(1200 * 1024, in.readAllBytes().length);
        }
    }

    @Test
    public void withoutShippingTermsTheCodesPromptLeadsToTheShippingSettings() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        // The shipping terms are dropped after login, so the gap only shows when the store icon is
        // tapped and the shop is read again.
        TestServer.get().store.byId("shops", 1).remove("shippingFeeAgreement");
        phone.click("layoutMyStoreIcon1");
        assertTrue(phone.screen(), phone.screen().contains("请先设置店铺的运费规则"));

        phone.click("android:button1");
        assertTrue(phone.foreground() instanceof ShippingSettingActivity);
        phone.type("etFirstWeightShipping", "15");
        phone.type("etDeliveryDays", "4");
        phone.click("btnSaveSetting");
        // Saving the settings continues straight into the add form, carrying the new fee of 15 and
        // delivery days of 4.
        assertTrue(phone.foreground() instanceof AddProductActivity);
        assertEquals("15", phone.text("tvFirstWeightShipping"));
        assertEquals("4", phone.text("tvDeliveryTime"));
    }

    @Test
    public void aGoodsWithoutPicturesIsNotSaved() throws Exception {
        Phone phone = addProduct();
        // The row count is taken before submitting, so the test proves nothing was added, whatever
        // the seed holds.
        int goods = TestServer.get().store.table("goods").size();
        phone.type("etProductName", "真丝围巾");
        phone.type("etProductPrice", "128");
        phone.type("etBarcodeProperty", "红色");
        phone.type("etPrice", "128");
        phone.click("layoutSave");
        phone.click("btnAddProduct");

        assertTrue(phone.screen(), phone.screen().contains("请上传商品图片"));
        assertEquals(goods, TestServer.get().store.table("goods").size());
    }
}
