/*
 * Sends order operations as the logged-in seller through OrderHttpQuery and checks each outcome.
 * Success and refusal are compared as one string: "ok" or the server's message. Where an operation
 * succeeds, the test also reads the order's stored status from the TestServer store. Each step
 * depends on the status that the earlier steps left behind.
 */
package hk.com.quaroren.client.business.http.order;

import static org.junit.Assert.assertEquals;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.business.http.BaseHttpQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seller's order operations, sent by the app's own query as the seller's order screens send them. */
@RunWith(RobolectricTestRunner.class)
public class OrderOperationRulesTest {
    private final Object[] result = new Object[2];

    private String operate(Phone phone, int operation, long orderId) throws Exception {
        // result is reused across calls, so it is cleared first, or settle would end at once on
        // the previous answer.
        result[0] = null;
        new OrderHttpQuery(phone.foreground()).operateOrder(orderId, operation, new BaseHttpQuery.SimpleHttpQueryCallback() {
            @Override
            public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
                result[1] = resultMsg;
                // The message is stored before the code, so once settle sees a non-null code, the
                // message is already in place.
                result[0] = resultCode;
            }
        });
        TestServer.settle(() -> result[0] != null);
        // A code of 0 gives "ok", and any other code gives the server's message.
        return (Integer) result[0] == 0 ? "ok" : (String) result[1];
    }

    private static int status(long orderId) {
        // Reads the "status" field of the order's row in the server's "orders" table.
        return TestServer.get().store.byId("orders", orderId).getIntValue("status");
    }

    @Test
    public void theSellerSendsPaidOrdersCancelsAndDeletesUnpaidOnesOfItsShopOnly() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");

        // Operation 40 on order 2 is refused before anything has changed. Operation 30 then
        // succeeds, sets the status to 30, and is refused when repeated.
        assertEquals("只有买家可以确认收货", operate(phone, 40, 2));
        assertEquals("ok", operate(phone, 30, 2));
        assertEquals(30, status(2));
        assertEquals("只能对已付款的订单发货", operate(phone, 30, 2));

        // Operation 70 on order 1 is refused until operation 10 has succeeded. After that, 70 is
        // accepted and the stored status becomes 80.
        assertEquals("只能删除已取消的订单", operate(phone, 70, 1));
        assertEquals("ok", operate(phone, 10, 1));
        assertEquals("ok", operate(phone, 70, 1));
        assertEquals(80, status(1));

        // Order 4 is reported as not found for this seller, and its stored status stays at 40.
        assertEquals("订单不存在", operate(phone, 60, 4));
        assertEquals(40, status(4));
    }
}
