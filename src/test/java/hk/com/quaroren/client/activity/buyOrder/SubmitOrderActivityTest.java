/*
 * Exercises order submission from the cart and from buy-now against the TestServer store. orders
 * returns the whole orders table and stock reads the stock of a goods' first barcode. Both read
 * live rows, so the tests can compare them before and after a submit. The first test follows a
 * cart checkout into the new order's detail screen. The second shows that buy-now sends a
 * logged-out user to login. The third shows that a stock shortfall arising after the form opens
 * leaves no order and no stock change behind.
 */
package hk.com.quaroren.client.activity.buyOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.mine.LoginActivity;
import hk.com.quaroren.client.business.cart.CartUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    private static List<JSONObject> orders() {
        return TestServer.get().store.table("orders");
    }

    private static int stock(long goodsId) {
        return TestServer.get().store.byId("goods", goodsId).getJSONArray("barcodes").getJSONObject(0).getIntValue("stock");
    }

    @Test
    public void cartCheckoutToAnotherReceiverOpensTheNewUnpaidOrderAndTakesTheLinesAndTheStock() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct2");
        phone.click("btnPutCart");
        phone.click("tvAddBuyCount");
        // layoutProduct2 is the lemon tea, and one tap on the plus makes its count 2 before it
        // goes into the cart.
        phone.click("ivPut2Cart");
        phone.back();
        phone.click("layoutTabBtn4");
        phone.click("tvBuy");

        assertTrue(phone.foreground() instanceof SubmitOrderActivity);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("香港九龙观塘道100号") && screen.contains("柠檬茶"));
        // Two teas at ¥88 make 176, and the ¥15 freight brings the total shown to ¥191.
        assertTrue(screen, screen.contains("tvFreight  TextView  \"¥15\"") && screen.contains("tvTotalAmount  TextView  \"¥191\""));

        phone.click("layoutTitleAddress");
        // Item 1 of the address list is the second receiver, which is later found on the order as
        // receiverId 2.
        phone.item("lvAddressList", 1);
        assertTrue(phone.screen().contains("香港中环皇后大道中5号"));
        phone.type("etOrderMessage", "请周末送货");
        // The table size is taken just before submitting, so the new order can be checked to get
        // the next id, seeded + 1.
        int seeded = orders().size();
        phone.click("llToSubmitOrder");

        assertTrue(phone.foreground() instanceof OrderDetailForBuyerActivity);
        screen = phone.screen();
        assertTrue(screen, screen.contains("香港中环皇后大道中5号") && screen.contains("请周末送货") && screen.contains("¥191.0"));
        assertTrue(screen, screen.contains("btnPay") && screen.contains("btnCancelOrder"));
        JSONObject order = orders().get(orders().size() - 1);
        assertEquals(seeded + 1, order.getLongValue("id"));
        assertEquals(10, order.getIntValue("status"));
        assertEquals(2, order.getLongValue("receiverId"));
        // shippingFee is stored in cents: the ¥15 freight shown on screen is kept as 1500.
        assertEquals(1500, order.getLongValue("shippingFee"));
        // Goods 4's first barcode loses the two units ordered, leaving 18, and the stored cart no
        // longer holds the submitted lines.
        assertEquals(18, stock(4));
        assertTrue(CartUtil.getCartItemList(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void buyNowWhenLoggedOutShowsTheLoginScreenFirst() throws Exception {
        Phone phone = new Phone().launch();
        phone.back();
        phone.click("layoutProduct1");
        phone.click("btnBuyNow");
        phone.click("ivBuyNow");

        assertTrue(phone.foreground() instanceof LoginActivity);
    }

    @Test
    public void moreThanTheStockIsRefusedAtSubmit() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutTabBtn3");
        phone.click("layoutProduct1");
        phone.click("btnBuyNow");
        phone.click("tvAddBuyCount");
        phone.click("ivBuyNow");
        assertTrue(phone.foreground() instanceof SubmitOrderActivity);

        // meanwhile others bought all but one
        TestServer.get().store.byId("goods", 2).getJSONArray("barcodes").getJSONObject(0).put("stock", 1);
        int seeded = orders().size();
        phone.click("llToSubmitOrder");

        assertEquals("商品库存不足，无法购买", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.foreground() instanceof SubmitOrderActivity);
        // A refused submit adds no order and takes no stock: the table size is unchanged and the
        // stock is still 1.
        assertEquals(seeded, orders().size());
        assertEquals(1, stock(2));
    }
}
