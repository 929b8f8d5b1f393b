/*
 * Checks goods and shop search started from the home screen's search box: hot words, result lists,
 * sorting menus, paging on scroll, searching again from the results screen, and the ways into
 * detail screens. rows reads names from a list's adapter rather than the screen dump. It skips the
 * first and last adapter positions, so counts and orders cover only result rows, and list position
 * 1 is the first result. searchScreen opens the search screen that both tests start from.
 */
package hk.com.quaroren.client.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.activity.common.CommonWebviewActivity;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.Shop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The names of the rows a list holds, in order (its header and footer rows left out). */
    private static List<String> rows(Phone phone, String list) {
        AdapterView<?> view = (AdapterView<?>) phone.view(list);
        List<String> names = new ArrayList<>();
        // Positions 1 to count - 2 are read. For example, an adapter of 12 gives the 10 names at
        // positions 1 to 10. A row that is not Goods is cast to Shop.
        for (int i = 1; i < view.getAdapter().getCount() - 1; i++) {
            Object row = view.getAdapter().getItem(i);
            names.add(row instanceof Goods ? ((Goods) row).getGoodsName() : ((Shop) row).getName());
        }
        return names;
    }

    private static Phone searchScreen() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("etSearchContent");
        assertTrue(phone.foreground() instanceof SearchActivity);
        return phone;
    }

    @Test
    public void goodsSearchShowsHotWordsThenResultsSortedByPriceAndTimeAndPaged() throws Exception {
        Phone phone = searchScreen();
        String screen = phone.screen();
        // The goods tab shows goods hot words and no shop names.
        assertTrue(screen, screen.contains("连衣裙") && screen.contains("奶茶") && !screen.contains("芳芳"));

        phone.item("gvHotWords", 0);
        assertTrue(phone.foreground() instanceof SearchProductActivity);
        // The first hot word opens a goods search with exactly one result.
        assertEquals("[碎花连衣裙]", rows(phone, "lvProductList").toString());
        phone.back();

        phone.type("etSearchContent", "果");
        phone.click("ivSearchIcon");
        assertTrue(phone.foreground() instanceof SearchProductActivity);
        // The first page holds 10 matches for 果, and one scroll loads the 11th.
        assertEquals(10, rows(phone, "lvProductList").size());
        phone.scroll("lvProductList");
        assertEquals(11, rows(phone, "lvProductList").size());
        assertTrue(rows(phone, "lvProductList").contains("芒果干") && !rows(phone, "lvProductList").contains("纯棉T恤"));

        // The price menu's item 0 is high to low and item 1 reverses it; the second menu then
        // sorts by time the same way.
        phone.click("layoutMenu1");
        assertTrue(phone.screen(), phone.screen().contains("价格从高到低"));
        phone.item("layoutRoot", 0);
        assertEquals("苏打汽水", rows(phone, "lvProductList").get(0));
        phone.click("layoutMenu1");
        phone.item("layoutRoot", 1);
        assertEquals("柠檬茶", rows(phone, "lvProductList").get(0));
        phone.click("layoutMenu2");
        phone.item("layoutRoot", 0);
        assertEquals("港式奶茶", rows(phone, "lvProductList").get(0));
        phone.click("layoutMenu2");
        phone.item("layoutRoot", 1);
        assertEquals("芒果干", rows(phone, "lvProductList").get(0));

        // Typing in the results screen searches again without a tap on the icon; no match leaves
        // the list empty.
        phone.type("etSearchContent", "手机壳");
        assertTrue(rows(phone, "lvProductList").isEmpty());
        phone.type("etSearchContent", "连衣裙");
        assertEquals("[碎花连衣裙]", rows(phone, "lvProductList").toString());
        // Position 1 is the first result row, so this opens that goods' detail.
        phone.item("lvProductList", 1);
        assertTrue(phone.foreground() instanceof ProductDetailActivity);
    }

    @Test
    public void shopSearchSortsByNameAndItsFourNumberBoundClicksWork() throws Exception {
        Phone phone = searchScreen();
        phone.click("layoutTabStore");
        String screen = phone.screen();
        // The shop tab swaps the hot words for shop names.
        assertTrue(screen, screen.contains("芳芳") && screen.contains("果园") && !screen.contains("连衣裙"));

        phone.item("gvHotWords", 1);
        assertTrue(phone.foreground() instanceof SearchStoreActivity);
        assertEquals("[果园零食铺]", rows(phone, "lvStoreList").toString());
        phone.back();

        phone.click("ivSearchIcon");
        assertTrue(phone.foreground() instanceof SearchStoreActivity);
        // Searching an empty box lists both shops sorted by name, and item 1 of the menu reverses
        // that order.
        assertEquals("[芳芳小店, 果园零食铺]", rows(phone, "lvStoreList").toString());
        phone.click("layoutMenu1");
        phone.item("layoutRoot", 1);
        assertEquals("[果园零食铺, 芳芳小店]", rows(phone, "lvStoreList").toString());
        phone.scroll("lvStoreList");
        // Both shops fit on the first page, so scrolling adds none.
        assertEquals(2, rows(phone, "lvStoreList").size());

        phone.type("etSearchContent", "果园");
        phone.click("ivSearchIcon");
        assertEquals("[果园零食铺]", rows(phone, "lvStoreList").toString());
        // Position 1 opens the single matching shop.
        phone.item("lvStoreList", 1);
        assertTrue(phone.foreground() instanceof StoreDetailActivity);
        phone.back();

        phone.click("layoutContactUs");
        assertTrue(phone.foreground() instanceof CommonWebviewActivity);
        assertEquals("联系我们", ((TextView) phone.view("tvTitle")).getText().toString());
        phone.back();
        // The top-left button leaves the shop results and returns to the search screen.
        phone.click("layoutTopLeftBtn");
        assertTrue(phone.foreground() instanceof SearchActivity);
    }
}
