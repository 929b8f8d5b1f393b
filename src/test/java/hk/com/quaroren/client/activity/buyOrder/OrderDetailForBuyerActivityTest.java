/*
 * Drives the buyer's order detail screen for seeded order 1 through both payment choices, then
 * checks the screen and the server's stored order. status reads the order row straight from the
 * TestServer store. Each test can therefore confirm that neither payment moved the order off
 * status 10, which these tests treat as unpaid. unpaidOrder logs in, opens the first order under
 * the mine tab's first order entry and checks the detail screen is in front. Both tests start from
 * it.
 */
package hk.com.quaroren.client.activity.buyOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailForBuyerActivityTest {

    private static int status(long orderId) {
        return TestServer.get().store.byId("orders", orderId).getIntValue("status");
    }

    /** The unpaid seeded order 1, from the mine tab's "wait for payment" entry. */
    private static Phone unpaidOrder() throws Exception {
        Phone phone = Phone.loggedIn("buyer", "buyer123");
        phone.click("layoutMyOrderIcon1");
        phone.item("lvOrderList", 1);
        assertTrue(phone.foreground() instanceof OrderDetailForBuyerActivity);
        assertTrue(phone.screen().contains("Q20261201001"));
        return phone;
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        Phone phone = unpaidOrder();
        phone.click("btnPay");
        // In this environment Alipay answers as cancelled, so the cancelled-payment toast appears
        // and the pay button stays on the screen.
        phone.click("alipayItem");

        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen().contains("btnPay"));
        assertEquals(10, status(1));
    }

    @Test
    public void wechatPayFetchesThePrepayAndItsUnpaidResultIsQueriedAndShown() throws Exception {
        Phone phone = unpaidOrder();
        phone.click("btnPay");
        phone.click("wxpayItem");

        // Choosing WeChat Pay first has the server create a prepay, stored on order 1 as
        // wxPrepayId. It also records 1 under being_paid_order_id in preferences while the detail
        // screen stays in front.
        assertNotNull(TestServer.get().store.byId("orders", 1).getString("wxPrepayId"));
        assertEquals(1, PreferenceUtil.getLongValue(phone.foreground(), "being_paid_order_id", 0));
        assertTrue(phone.foreground() instanceof OrderDetailForBuyerActivity);

        // WeChat (not on this host) answers the app's entry as it does: a pay response, not cancelled, not failed
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = phone.foreground().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        // MMessageActV2.send delivers the bundle to the app's WXPayEntryActivity in its own
        // package, and settle lets the resulting work finish before the checks run.
        MMessageActV2.send(phone.foreground(), args);
        phone.settle();

        // Even with errCode 0 the entry screen shows the payment-failed message, because the order
        // is still unpaid on the server (status 10) when the result is queried.
        assertTrue(phone.foreground() instanceof WXPayEntryActivity);
        assertTrue(phone.screen(), phone.screen().contains("支付失败，请稍后再试"));
        assertEquals(10, status(1));
    }
}
