/*
 * Edits the seed goods item with id 2 through the same form used for adding. The test checks that
 * the form is prefilled, that its photos are added and removed on the server right away, and what
 * the final save writes to the goods row.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditProductTest {

    @Test
    public void theSellerEditsAGoodsItsFieldsSpecsAndPhotos() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutMyStoreIcon3");
        assertEquals("纯棉T恤", phone.text("rvOnSaleProductList/tvProductName"));
        phone.click("rvOnSaleProductList/layoutEditProduct");
        assertTrue(phone.foreground() instanceof AddProductActivity);
        // The shared AddProductActivity switches to its edit title when opened from the on-sale
        // list.
        assertEquals("修改商品信息", phone.text("layoutTop/tvTitle"));
        assertEquals("纯棉T恤", phone.text("etProductName"));
        assertEquals("L 白色", phone.text("etBarcodeProperty"));

        phone.type("etProductName", "纯棉圆领T恤");
        phone.type("etProductPrice", "65");
        phone.type("etBarcodeProperty", "XL 白色");
        phone.type("etPrice", "65");
        phone.type("etBarcodeProperty#2", "M 黑色");
        phone.type("etPrice#2", "59");
        phone.click("layoutSave");
        phone.item("gvProductImg", 0);
        phone.item("android:list", 0);
        phone.click("btn_done");
        // In edit mode each chosen picture is uploaded and attached to the goods item at once,
        // without waiting for the save button.
        assertTrue(phone.screen(), phone.screen().contains("为商品添加照片成功"));
        phone.item("gvProductImg", 1);
        phone.item("android:list", 1);
        phone.click("btn_done");
        JSONObject row = TestServer.get().store.byId("goods", 2);
        // Two photos were added, so two appear on the row before any deletion.
        assertEquals(2, row.getJSONArray("photos").size());
        phone.click("gvProductImg/ivDel");
        assertTrue(phone.screen(), phone.screen().contains("从商品删除照片成功"));
        // Deleting a photo marks its entry deleted instead of removing it from the array.
        assertTrue(row.getJSONArray("photos").getJSONObject(0).getBooleanValue("deleted"));
        phone.click("btnAddProduct");

        assertTrue(phone.screen(), phone.screen().contains("修改成功"));
        assertTrue(phone.foreground() instanceof ManageProductActivity);
        assertEquals("纯棉圆领T恤", phone.text("rvOnSaleProductList/tvProductName"));
        assertEquals("纯棉圆领T恤", row.getString("goodsName"));
        // The typed price of 65 is stored as 6500 hundredths.
        assertEquals(6500, row.getIntValue("nowPrice"));
        JSONArray skus = row.getJSONArray("barcodes");
        assertEquals(2, skus.size());
        // The first spec keeps its existing barcode and its stock of 30 while its property text
        // changes, so editing updates the spec in place.
        assertEquals("6901234500021", skus.getJSONObject(0).getString("barcode"));
        assertEquals("XL 白色", skus.getJSONObject(0).getString("productProperty"));
        assertEquals(30, skus.getJSONObject(0).getIntValue("stock"));
        assertEquals("M 黑色", skus.getJSONObject(1).getString("productProperty"));
        // The first photo is marked deleted, so the thumbnail falls to the second photo's URL.
        assertEquals(row.getJSONArray("photos").getJSONObject(1).getString("url"), row.getString("thumbnailUrl"));
    }
}
