/*
 * Walks the home tab's entry points (ads, notices, a category icon, zone entries, recommended
 * shops, the search box and the guarantee link). For each, it checks that the expected screen
 * opens with the expected content. It also checks the hot goods grid's paged loading. title reads
 * the opened screen's tvTitle, and zoneGoods counts the rows of its goods recycler view. Both
 * tests launch and press back before using the home tab.
 */
package hk.com.quaroren.client.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.activity.hot.HotProductsActivity;
import hk.com.quaroren.client.activity.mine.GuaranteeStatementActivity;
import hk.com.quaroren.client.activity.search.ProductDetailActivity;
import hk.com.quaroren.client.activity.search.SearchActivity;
import hk.com.quaroren.client.activity.search.SearchProductActivity;
import hk.com.quaroren.client.activity.search.SearchStoreActivity;
import hk.com.quaroren.client.activity.search.StoreDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    private static String title(Phone phone) {
        return ((TextView) phone.view("tvTitle")).getText().toString();
    }

    private static int zoneGoods(Phone phone) {
        return ((RecyclerView) phone.view("rvHotProductList")).getAdapter().getItemCount();
    }

    @Test
    public void eachAdLinkAndEntryOfTheHomeTabOpensWhatItNames() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();

        // A click on the ad pager opens its current page. Page 0 links to a goods; after item
        // selects page 1, the same click opens a shop.
        phone.click("vpTopAd");
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("碎花连衣裙"));
        phone.back();
        phone.item("vpTopAd", 1);
        phone.click("vpTopAd");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("果园零食铺"));
        phone.back();

        phone.click("vvpTxtNotice");
        assertTrue(phone.foreground() instanceof HotProductsActivity);
        assertEquals("特价区", title(phone));
        // The zone lists 10 goods at first, and scrolling its list loads one more, giving 11.
        assertEquals(10, zoneGoods(phone));
        phone.scroll("rvHotProductList");
        assertEquals(11, zoneGoods(phone));
        phone.back();
        // Notice 1 links to a store search rather than to a goods zone.
        phone.item("vvpTxtNotice", 1);
        phone.click("vvpTxtNotice");
        assertTrue(phone.foreground() instanceof SearchStoreActivity);
        phone.back();

        phone.click("layoutIconCategory2");
        assertTrue(phone.foreground() instanceof SearchProductActivity);
        assertEquals("食品", ((TextView) phone.view("tvCategoryName")).getText().toString());
        // The food icon searches food only, so the dried mango appears and the dress does not.
        assertTrue(phone.screen(), phone.screen().contains("芒果干") && !phone.screen().contains("连衣裙"));
        phone.back();

        // Zone entry 1 and the wholesale title both open a zone screen, holding 1 and 2 goods
        // respectively.
        phone.item("gvZoneEntries", 1);
        assertEquals("女人街", title(phone));
        assertEquals(1, zoneGoods(phone));
        phone.back();
        phone.click("layoutTitleZyzg");
        assertEquals("批发团", title(phone));
        assertEquals(2, zoneGoods(phone));
        phone.back();

        phone.click("vpRecommendShops");
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("芳芳小店"));
        phone.back();
        phone.click("etSearchContent");
        assertTrue(phone.foreground() instanceof SearchActivity);
        phone.back();
        phone.click("layoutGuaranteeStatement");
        assertTrue(phone.foreground() instanceof GuaranteeStatementActivity);
    }

    @Test
    public void hotGoodsLoadMoreAsTheHomeTabIsScrolledThenSayNoMore() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        AdapterView<?> hot = (AdapterView<?>) phone.view("gvHotSale");
        // The grid starts with 10 goods. The first scroll of the page loads 3 more for 13, and the
        // second scroll comes before the no-more-goods footer is looked up.
        assertEquals(10, hot.getAdapter().getCount());

        phone.scroll("svStoreContent");
        assertEquals(13, hot.getAdapter().getCount());
        assertTrue(phone.screen(), phone.screen().contains("港式奶茶"));
        phone.scroll("svStoreContent");
        phone.view("layoutNoMoreProducts");

        // Position 12 is the 13th and last loaded goods, the milk tea that the scroll added.
        phone.item("gvHotSale", 12);
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
        assertTrue(phone.screen(), phone.screen().contains("港式奶茶"));
    }
}
