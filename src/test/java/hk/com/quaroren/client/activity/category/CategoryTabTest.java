/*
 * Checks the category tab: the hot, parent and sub-category lists it shows, and how picking a
 * parent replaces the sub-categories. It also checks that tapping a sub or hot category opens the
 * product search for that category. found turns the search list's adapter count into a count of
 * goods rows.
 */
package hk.com.quaroren.client.activity.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.activity.search.SearchProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

    /**
     * For example, an adapter count of 6 means 4 goods.
     */
    private static int found(Phone phone) {
        // the list's header and footer rows are not goods
        return ((AdapterView<?>) phone.view("lvProductList")).getAdapter().getCount() - 2;
    }

    @Test
    public void theCategoryTabShowsHotParentAndSubCategoriesAndATapSearchesIt() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutTabBtn1");

        String screen = phone.screen();
        assertTrue(screen, screen.contains("服装") && screen.contains("食品") && screen.contains("数码"));
        assertTrue(screen, screen.contains("女装") && screen.contains("男装") && screen.contains("手机配件"));
        // Item 1 of the parent list switches the sub-categories to that parent's: snacks and
        // drinks appear and menswear is gone.
        phone.item("lvParentCategoryList", 1);
        screen = phone.screen();
        assertTrue(screen, screen.contains("零食") && screen.contains("饮料") && !screen.contains("男装"));

        phone.item("gvSubCategory", 1);
        assertTrue(phone.foreground() instanceof SearchProductActivity);
        assertEquals("饮料", ((TextView) phone.view("tvCategoryName")).getText().toString());
        assertEquals(4, found(phone));
        assertTrue(phone.screen(), phone.screen().contains("柠檬茶"));
        phone.back();

        // After going back, the first hot category opens a search with exactly one goods, the
        // dress.
        phone.item("gvHotCategory", 0);
        assertEquals("女装", ((TextView) phone.view("tvCategoryName")).getText().toString());
        assertEquals(1, found(phone));
        assertTrue(phone.screen(), phone.screen().contains("碎花连衣裙"));
    }
}
