/*
 * Drives the seller's shop-editing screen. The first test rewrites every text field, saves once
 * and checks each field on the shop record. It then adds a photo to two grids, deletes one and
 * counts the photos of each type in the shopPhotos table. The second test checks that a blank name
 * is refused. addPhoto walks the photo picker and photos reads the table; MyStoreTest repeats the
 * same picker steps for the thumbnail.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageStoreTest {

    /** Picks the first photo of the device for the grid's add tile, through the menu, the picker and the crop. */
    static void addPhoto(Phone phone, String grid) throws Exception {
        phone.item(grid, 0);
        phone.click("btn_menu#2");
        // Row 0 of the picker's list is the first photo on the device; btn_done then ends the crop
        // and the upload follows.
        phone.item("android:list", 0);
        phone.click("btn_done");
    }

    @Test
    public void theSellerEditsHisShopAndAddsAndDeletesItsPhotos() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutTitleMyStore");
        phone.click("layoutManageStore");
        // The stored name and bulletin show before editing, so the form loads from shop 1's
        // record.
        assertTrue(phone.screen(), phone.screen().contains("芳芳小店") && phone.screen().contains("全场满200免运费"));

        phone.type("layoutInputStoreName/etItemValue", "芳芳服饰");
        phone.type("layoutInputStoreAddress/etItemValue", "香港九龙旺角弥敦道2号");
        phone.type("layoutInputStorePhone/etItemValue", "85223456780");
        phone.type("layoutInputStoreIntro/etItemValue", "服饰专门店");
        phone.type("layoutInputStoreBulletin/etItemValue", "新货到店");
        phone.type("layoutInputStoreCountry/etItemValue", "中国香港");
        // One save sends all six fields. Each field is then read back from the record, with the
        // address stored under addressOrig.
        phone.click("btnStoreSave");
        assertTrue(phone.screen(), phone.screen().contains("修改成功"));
        JSONObject shop = TestServer.get().store.byId("shops", 1);
        assertEquals("芳芳服饰", shop.getString("name"));
        assertEquals("香港九龙旺角弥敦道2号", shop.getString("addressOrig"));
        assertEquals("85223456780", shop.getString("tel"));
        assertEquals("服饰专门店", shop.getString("intro"));
        assertEquals("新货到店", shop.getString("bulletin"));
        assertEquals("中国香港", shop.getString("country"));

        addPhoto(phone, "gvAddDpjtImg");
        assertTrue(phone.screen(), phone.screen().contains("添加店铺截图成功"));
        addPhoto(phone, "gvAddDntpImg");
        assertTrue(phone.screen(), phone.screen().contains("添加店内图片成功"));
        // The grid gvAddDpjtImg stores type 2 and gvAddDntpImg stores type 1, as the counts after
        // each add and after the later delete show.
        assertEquals(1, photos(1, 2));
        assertEquals(1, photos(1, 1));

        // The delete icon in the first grid removes only its type-2 photo; the type-1 count stays
        // at 1.
        phone.click("gvAddDpjtImg/ivDel");
        assertTrue(phone.screen(), phone.screen().contains("删除店铺街图成功"));
        assertEquals(0, photos(1, 2));
        assertEquals(1, photos(1, 1));
    }

    /** How many photos of that type the server holds for the shop (deleted ones aside). */
    static int photos(long shopId, int type) {
        int n = 0;
        for (JSONObject photo : TestServer.get().store.table("shopPhotos")) {
            // A row counts only when shop id and type both match. A row flagged deleted is
            // skipped, so a deletion that leaves the row in place still lowers the count.
            if (photo.getLongValue("shopId") == shopId && photo.getIntValue("type") == type && !photo.getBooleanValue("deleted")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aShopWithoutANameIsNotSaved() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutTitleMyStore");
        phone.click("layoutManageStore");
        // A single space is treated as an empty name, so the save is refused and the record keeps
        // its old name.
        phone.type("layoutInputStoreName/etItemValue", " ");
        phone.click("btnStoreSave");

        assertTrue(phone.screen(), phone.screen().contains("店铺名称不能为空"));
        assertEquals("芳芳小店", TestServer.get().store.byId("shops", 1).getString("name"));
    }
}
