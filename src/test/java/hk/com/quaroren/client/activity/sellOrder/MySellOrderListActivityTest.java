/*
 * Acts as the seller of shop 1 on his sales order list and checks each step against the server's
 * order store. It covers fee changes, cancelling, deleting, marking sent and logistics, and what
 * the buyer later sees of them. It also checks that the list loads more orders at its end, and
 * that a fee change or logistics save is refused when its conditions fail.
 */
package hk.com.quaroren.client.activity.sellOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.activity.buyOrder.OrderDetailForBuyerActivity;
import hk.com.quaroren.client.activity.buyOrder.OrderListItem;
import hk.com.quaroren.client.activity.mine.UpdOrderLogisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySellOrderListActivityTest {

    /**
     * Reads the server's stored record of that order, so the assertions see what the app saved
     * rather than what it shows.
     */
    private static JSONObject order(long id) {
        return TestServer.get().store.byId("orders", id);
    }

    /** The seller (shop 1) logged in, his sales orders opened from the mine tab. */
    private static Phone sellOrders() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutMyStoreIcon2");
        assertTrue(phone.foreground() instanceof MySellOrderListActivity);
        return phone;
    }

    /** The buyer's own order of that number, found with the search box of his order list and opened. */
    private static void buyerOpens(Phone phone, String orderNumber) throws Exception {
        phone.type("etSearchContent", orderNumber);
        // Item 1 is the first row after the list's header.
        phone.item("lvOrderList", 1);
        assertTrue(phone.foreground() instanceof OrderDetailForBuyerActivity);
        assertEquals(orderNumber, phone.text("tvOrderId"));
    }

    @Test
    public void theSellerChangesAFeeCancelsDeletesShipsAndSetsLogisticsAndTheBuyerSeesIt() throws Exception {
        Phone phone = sellOrders();
        phone.click("tvTabWaitPay");
        phone.scroll("lvOrderList");
        phone.click("btnChgOrder");
        phone.type("etShippingFee", "5");
        phone.click("btnSaveOrderChange");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Typing 5 stores 500, so the server keeps the fee in hundredths; the last test shows this
        // order starting at 1000.
        assertEquals(500, order(1).getLongValue("shippingFee"));
        assertEquals("¥64.00", phone.text("tvOrderTotalAmount"));

        phone.item("lvOrderList", 1);
        assertTrue(phone.foreground() instanceof OrderDetailForSellerActivity);
        phone.click("btnCancelOrder");
        phone.click("android:button1");
        // The cancel takes effect only after the confirming dialog's positive button, and the
        // stored status becomes 70.
        assertEquals(70, order(1).getIntValue("status"));
        phone.back();

        phone.click("tvTabAllOrder");
        phone.type("etSearchContent", "Q20261101001");
        phone.item("lvOrderList", 1);
        phone.click("btnDelOrder");
        phone.click("android:button1");
        assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(80, order(5).getIntValue("status"));
        // Two rows are just the header and footer, so the deleted order no longer lists; the
        // buyer's own search at the end expects the same count.
        assertEquals(2, ((ListView) phone.view("lvOrderList")).getCount());

        phone.click("tvTabWaitDeliver");
        phone.item("lvOrderList", 1);
        phone.click("btnChgDelivered");
        phone.click("android:button1");
        assertEquals(30, order(2).getIntValue("status"));
        assertEquals("碎花连衣裙", phone.text("tvProductName"));
        assertFalse(phone.shows("tvProductName#2")); // the reloaded order lists its goods row once
        phone.click("btnManageDelivery");
        assertTrue(phone.foreground() instanceof UpdOrderLogisticsActivity);
        phone.type("etLogisticsCompany", "中通快递");
        phone.type("etDeliveryNum", "ZT123456789");
        phone.click("btnSave");
        assertEquals("物流信息保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.foreground() instanceof OrderDetailForSellerActivity);
        assertEquals("ZT123456789", order(2).getString("deliveryNum"));
        assertFalse(phone.shows("tvProductName#2"));

        // Two backs reach the mine tab, where the seller logs out and the buyer logs in to check
        // the same orders from his side.
        phone.back();
        phone.back();
        phone.click("btnLogout");
        phone.click("btnLogin");
        phone.type("etAccountName", "buyer");
        phone.type("etLoginPwd", "buyer123");
        phone.click("btnLogin");
        phone.click("layoutMyOrderIcon4");
        buyerOpens(phone, "Q20261202001");
        phone.click("btnQueryDelivery");
        assertTrue(phone.screen(), phone.screen().contains("物流公司：中通快递 运单号码：ZT123456789"));
        phone.click("android:button1");
        phone.back();
        buyerOpens(phone, "Q20261201001");
        // The buyer sees the changed total as ¥64.0, the amount the seller's list showed as
        // ¥64.00.
        assertEquals("¥64.0", phone.text("tvTotalAmount"));
        assertFalse(phone.screen().contains("btnPay"));
        phone.back();
        phone.type("etSearchContent", "Q20261101001");
        assertEquals(2, ((ListView) phone.view("lvOrderList")).getCount());
    }

    @Test
    public void theShopsOrdersPageAndTheEndOfTheListLoadsTheRest() throws Exception {
        Phone phone = sellOrders();
        // ten orders of five rows each, between the list's header and footer
        assertEquals(52, ((ListView) phone.view("lvOrderList")).getCount());
        phone.scroll("lvOrderList");
        phone.scroll("lvOrderList");

        ListView list = (ListView) phone.view("lvOrderList");
        // Two scrolls to the end grow the list from 52 to 62 rows, that is two more orders of five
        // rows each.
        assertEquals(62, list.getCount());
        // Position 56 is the first row of the twelfth order, since order k fills rows 5k-4 to 5k
        // after the header.
        assertEquals("Q20261020001", ((OrderListItem) list.getItemAtPosition(56)).getOrderInfo().getOrderNumber());
        // Rows 1 to 60 are every order row between header and footer, and each must belong to shop
        // 1.
        for (int i = 1; i < 61; i++) {
            assertEquals(1, ((OrderListItem) list.getItemAtPosition(i)).getOrderInfo().getOrderGoodsItemList().get(0).getShopId());
        }
    }

    @Test
    public void aFeeChangeOfAnOrderPaidMeanwhileIsRefusedAndTheLogisticsNeedBothFields() throws Exception {
        Phone phone = sellOrders();
        phone.click("tvTabWaitPay");
        phone.scroll("lvOrderList");
        phone.click("btnChgOrder");
        // The stored status is set to 20 after the edit form opened, so the save meets an order
        // paid meanwhile and must leave the fee at 1000.
        order(1).put("status", 20);
        phone.type("etShippingFee", "5");
        phone.click("btnSaveOrderChange");
        assertEquals("无法保存订单信息", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, order(1).getLongValue("shippingFee"));

        phone.back();
        phone.click("tvTabWaitDeliver");
        phone.item("lvOrderList", 1);
        phone.click("btnManageDelivery");
        // Only the delivery number is typed, so the save stops at the company prompt, stays on the
        // form and leaves the stored number empty.
        phone.type("etDeliveryNum", "ZT123456789");
        phone.click("btnSave");
        assertEquals("请输入物流公司！", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.foreground() instanceof UpdOrderLogisticsActivity);
        assertEquals("", order(2).getString("deliveryNum"));
    }
}
