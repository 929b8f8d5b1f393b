/*
 * Logs in as the seeded buyer and walks the buyer's order list and order detail screens. After
 * each action it checks the stub server's store rather than only the screen: order status codes,
 * the buyer's deleted flag, and goods stock. The tests cover tab filtering, paging at the list's
 * end, and a refusal when the store changes behind the app's back.
 */
package hk.com.quaroren.client.activity.buyOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBuyOrderListActivityTest {

    /**
     * Reads the order straight from the server replacement's store by its id, so a check sees what
     * the server holds after a request.
     */
    private static JSONObject order(long id) {
        return TestServer.get().store.byId("orders", id);
    }

    @Test
    public void myOrdersTabsLeadToDetailsThatReceiveShowLogisticsDeleteAndCancel() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutMyOrderIcon4");
        assertTrue(phone.foreground() instanceof MyBuyOrderListActivity);
        assertTrue(phone.screen().contains("Q20261204001"));
        phone.click("tvTabWaitPay");
        assertTrue(phone.screen().contains("Q20261201001"));
        phone.click("tvTabWaitDeliver");
        assertTrue(phone.screen().contains("Q20261202001"));
        phone.click("tvTabWaitReceiveOrder");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Q20261203001") && !screen.contains("Q20261202001"));

        phone.item("lvOrderList", 1);
        assertTrue(phone.foreground() instanceof OrderDetailForBuyerActivity);
        phone.click("btnQueryDelivery");
        assertTrue(phone.screen(), phone.screen().contains("物流公司：顺丰速运") && phone.screen().contains("SF1234567890"));
        // "android:button1" resolves to the platform's id for a dialog's positive button; this
        // press closes the logistics dialog.
        phone.click("android:button1");
        phone.click("btnSignReceive");
        // This one confirms the sign-for-receipt dialog, after which the store's status for order
        // 3 reads 40.
        phone.click("android:button1");
        assertEquals(40, order(3).getIntValue("status"));
        assertTrue(phone.screen().contains("btnDelOrder"));

        phone.click("btnDelOrder");
        phone.click("android:button1");
        assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order(3).getBooleanValue("buyerDeleted"));
        assertTrue(phone.foreground() instanceof MyBuyOrderListActivity);
        assertFalse(phone.screen().contains("Q20261203001"));

        phone.click("tvTabWaitPay");
        phone.item("lvOrderList", 1);
        phone.click("btnCancelOrder");
        phone.click("android:button1");
        // Cancelling moves the order to 70, and the pay button no longer shows.
        assertEquals(70, order(1).getIntValue("status"));
        assertFalse(phone.screen().contains("btnPay"));
        // Cancelling an unpaid order puts its goods back, so goods 2's first barcode stock reads
        // 31 afterwards.
        assertEquals(31, TestServer.get().store.byId("goods", 2).getJSONArray("barcodes").getJSONObject(0).getIntValue("stock"));
    }

    @Test
    public void theEndOfAListLoadsItsNextPage() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutMyOrderIcon4");
        assertEquals(52, ((ListView) phone.view("lvOrderList")).getCount());
        // Each call selects the last row before any footers and then swipes up there.
        phone.scroll("lvOrderList");
        phone.scroll("lvOrderList");

        // ten orders of five rows, then the eleventh and oldest from page 2, now at the list's end
        ListView list = (ListView) phone.view("lvOrderList");
        assertEquals(57, list.getCount());
        assertEquals("Q20261101001", ((OrderListItem) list.getItemAtPosition(52)).getOrderInfo().getOrderNumber());
        // The last visible position equals count minus one, so after the new rows arrive the list
        // still sits at its end.
        assertEquals(56, list.getLastVisiblePosition());
    }

    @Test
    public void anOperationTheOrdersStatusNoLongerAllowsIsRefusedWithTheServersMessage() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutMyOrderIcon1");
        phone.item("lvOrderList", 1);
        // meanwhile the order was paid
        order(1).put("status", 20);
        phone.click("btnCancelOrder");
        phone.click("android:button1");

        // The refusal reaches the user as the server's own message in a toast, and the stored
        // status stays 20.
        assertEquals("只能取消未付款的订单", ShadowToast.getTextOfLatestToast());
        assertEquals(20, order(1).getIntValue("status"));
    }
}
