/*
 * Builds a cart through the product detail screens, then checks how the cart tab groups, prices
 * and totals its lines. It also checks how the cart reacts to ticking, deletion, goods the server
 * has removed and an over-stock quantity. total reads the tvTotalAmount text, so every figure is
 * compared as the formatted string the screen shows. CartUtil.getCartItemList, which maps barcodes
 * to counts, is read beside the screen to confirm that changes also reach the stored cart.
 */
package hk.com.quaroren.client.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.business.cart.CartUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    private static String total(Phone phone) {
        return ((TextView) phone.view("tvTotalAmount")).getText().toString();
    }

    @Test
    public void productDetailsFillTheCartWhichListsLinesByShopWithServerPricesAndATotalThatFollows() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct1");
        phone.click("btnPutCart");
        phone.click("tvAddBuyCount");
        // One tap on the plus raises the T-shirt's count to 2 before it is added.
        phone.click("ivPut2Cart");
        assertEquals("成功添加到购物车中", ShadowToast.getTextOfLatestToast());
        phone.back();
        phone.click("layoutProduct2");
        phone.click("btnPutCart");
        phone.click("ivPut2Cart");
        phone.back();

        phone.click("layoutTabBtn4");
        String screen = phone.screen();
        // Each shop's name comes before its own goods, so the positions in the screen dump must
        // run shop, goods, shop, goods.
        assertTrue(screen, screen.indexOf("芳芳小店") < screen.indexOf("纯棉T恤") && screen.indexOf("纯棉T恤") < screen.indexOf("果园零食铺")
                && screen.indexOf("果园零食铺") < screen.indexOf("柠檬茶"));
        assertTrue(screen, screen.contains("¥59.0") && screen.contains("¥88.0"));
        // 206.0 is 2 × 59 for the T-shirts plus 88 for the lemon tea.
        assertEquals("206.0", total(phone));

        // The plus on the first row adds a third T-shirt, giving 3 × 59 + 88 = 265, and barcode
        // 6901234500021 now holds 3 in the stored cart.
        phone.click("tvAddBuyCount");
        assertEquals("265.0", total(phone));
        assertEquals(Integer.valueOf(3), CartUtil.getCartItemList(RuntimeEnvironment.getApplication()).get("6901234500021"));
        // Unticking the first row leaves only the tea's 88 in the total. Select-all brings back
        // 265, and unticking again returns to 88.
        phone.click("ivSelectStatus");
        assertEquals("88.0", total(phone));
        phone.click("tvSelectAll");
        assertEquals("265.0", total(phone));
        phone.click("ivSelectStatus");
        assertEquals("88.0", total(phone));

        // tvDel asks for confirmation first. The dialog's positive button removes the ticked tea,
        // leaving 3 × 59 = 177.
        phone.click("tvDel");
        phone.click("android:button1");
        assertFalse(phone.screen().contains("柠檬茶"));
        assertEquals("177.0", total(phone));

        // the server no longer knows the T-shirt: it drops out of the cart at the next showing
        TestServer.get().store.byId("goods", 2).put("removed", true);
        // The T-shirt's detail page is opened and left before the cart tab is shown again, and the
        // total then falls to 0.0.
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct2");
        phone.back();
        phone.click("layoutTabBtn4");
        assertFalse(phone.screen().contains("纯棉T恤"));
        assertEquals("0.0", total(phone));
        assertTrue(CartUtil.getCartItemList(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void moreThanTheStockIsNotPutInTheCart() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct1");
        phone.click("btnPutCart");
        // Typing 31 sets the count directly instead of tapping the plus. Because that is more than
        // the goods' stock, the add is refused with the stock toast and nothing is stored.
        phone.type("tvBuyCount", "31");
        phone.click("ivPut2Cart");

        assertEquals("商品库存不足，无法购买", ShadowToast.getTextOfLatestToast());
        assertTrue(CartUtil.getCartItemList(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
