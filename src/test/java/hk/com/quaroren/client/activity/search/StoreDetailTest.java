/*
 * Drives the app under Robolectric to check a shop's detail page. One test reaches the page from
 * the home screen's recommended live shops and follows its info, goods pager, hot-goods paging and
 * links to the photo viewer, the guarantee web page and a product. The other starts the page with
 * a locally built shop and checks that what the server holds for that shop id takes its place.
 */
package hk.com.quaroren.client.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity;
import hk.com.quaroren.client.activity.common.PhotoViewActivity;
import hk.com.quaroren.client.business.model.Shop;
import hk.com.quaroren.client.business.model.ShopPhoto;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    @Test
    public void aRecommendedShopShowsItsInfoPhotosAndGoodsAndLoadsMoreHotGoods() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("vpRecommendShopsLive");

        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("果园零食铺") && screen.contains("香港铜锣湾告士打道8号") && screen.contains("进口零食饮料"));
        assertEquals("港式奶茶", ((TextView) phone.view("tvProductName")).getText().toString());
        assertEquals(5, ((ViewPager) phone.view("vpStoreProduct")).getAdapter().getCount());
        AdapterView<?> hot = (AdapterView<?>) phone.view("gvHotSale");
        assertEquals(10, hot.getAdapter().getCount());

        // Each scroll to the page's end asks for more hot goods. The first takes the grid from 10
        // to 11 items; after the second, the no-more footer is looked up.
        phone.scroll("svStoreContent");
        assertEquals(11, hot.getAdapter().getCount());
        phone.scroll("svStoreContent");
        phone.view("layoutNoMoreProducts");

        phone.click("ivImage02");
        assertTrue(phone.foreground() instanceof PhotoViewActivity);
        phone.back();
        phone.click("tvGuaranteeStatement");
        assertTrue(phone.foreground() instanceof CommonWebviewActivity);
        assertEquals("消费保障说明", ((TextView) phone.view("tvTitle")).getText().toString());
        phone.back();
        // Clicking the pager opens the goods it shows, the same 港式奶茶 named on the page.
        phone.click("vpStoreProduct");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("港式奶茶"));
    }

    @Test
    public void photosTheServersShopNoLongerHasLeaveThePage() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        ShopPhoto photo = new ShopPhoto();
        photo.setUrl("http://images.example/shop/1-inner.jpg");
        Shop shown = new Shop();
        shown.setName("芳芳小店");
        shown.setInnerPhotoList(Collections.singletonList(photo));
        // The shop built here has a name and one inner photo, yet the assertions below expect shop
        // 1's address, no top photos and no first image.
        StoreDetailActivity_.intent(phone.foreground()).shopId(1).shopInfo(shown).start();
        phone.settle();

        assertTrue(phone.screen(), phone.screen().contains("香港九龙旺角弥敦道1号"));
        assertEquals(0, ((ViewPager) phone.view("vpTopAd")).getAdapter().getCount());
        assertFalse(phone.screen(), phone.shows("ivImage01"));
    }
}
