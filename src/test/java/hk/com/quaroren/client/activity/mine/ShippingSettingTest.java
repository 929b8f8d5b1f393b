/*
 * Checks the seller's shipping-terms form against the shippingFeeAgreement object of shop 1. The
 * form shows amounts in whole units while the record holds hundredths: a stored 1000 shows as 10,
 * and a typed 12.5 saves as 1250. The first test edits and saves the form, then reopens it to see
 * the new values. The second test checks that a zero first fee and empty delivery days are refused
 * and nothing is saved. shippingSetting logs in and opens the form from the store screen.
 */
package hk.com.quaroren.client.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShippingSettingTest {

    private static Phone shippingSetting() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutTitleMyStore");
        phone.click("itemShippingSetting/list_item");
        return phone;
    }

    @Test
    public void theSellerChangesHisShippingTermsAndSeesThemAgain() throws Exception {
        Phone phone = shippingSetting();
        // These starting values come from the shop's stored agreement and are shown in whole
        // units.
        assertEquals("10", phone.text("etFirstWeightShipping"));
        assertEquals("5", phone.text("etSecondWeightShipping"));
        assertEquals("200", phone.text("etFreeShippingAmount"));
        assertEquals("2", phone.text("etDeliveryDays"));

        phone.type("etFirstWeightShipping", "12.5");
        // Toggling the second-weight checkbox saves secondPackageFee as 0, even though its field
        // still held 5.
        phone.click("cbSecondWeightShippingEnable");
        phone.type("etFreeShippingAmount", "300");
        phone.type("etDeliveryDays", "3");
        phone.click("btnSaveSetting");
        assertTrue(phone.screen(), phone.screen().contains("保存成功"));
        // A successful save closes the form back to the store screen, so reopening it goes through
        // the same row.
        assertTrue(phone.foreground() instanceof MyStoreActivity);
        JSONObject terms = TestServer.get().store.byId("shops", 1).getJSONObject("shippingFeeAgreement");
        assertEquals(1250, terms.getLongValue("firstPackageFee"));
        assertEquals(0, terms.getLongValue("secondPackageFee"));
        assertEquals(1, terms.getIntValue("deliverFree"));
        // A free-shipping amount saves with deliverFree 1 and the amount in hundredths: 300
        // becomes 30000.
        assertEquals(30000, terms.getIntValue("freeAmount"));
        assertEquals(3, terms.getIntValue("deliveryIntervalDays"));

        phone.click("itemShippingSetting/list_item");
        assertEquals("12.5", phone.text("etFirstWeightShipping"));
        assertEquals("300", phone.text("etFreeShippingAmount"));
        assertEquals("3", phone.text("etDeliveryDays"));
    }

    @Test
    public void theCodesChecksRefuseAZeroFeeAndMissingDays() throws Exception {
        Phone phone = shippingSetting();
        phone.type("etFirstWeightShipping", "0");
        phone.click("btnSaveSetting");
        // A first fee of 0 is refused with its own message.
        assertTrue(phone.screen(), phone.screen().contains("首重运费必须大于 0"));

        phone.type("etFirstWeightShipping", "8");
        // Empty delivery days are refused like a zero. The form stays open and the record keeps
        // its first fee of 1000, so the valid 8 was not saved either.
        phone.type("etDeliveryDays", "");
        phone.click("btnSaveSetting");
        assertTrue(phone.screen(), phone.screen().contains("到货时间必须大于 0"));
        assertTrue(phone.foreground() instanceof ShippingSettingActivity);
        assertEquals(1000, TestServer.get().store.byId("shops", 1).getJSONObject("shippingFeeAgreement").getLongValue("firstPackageFee"));
    }
}
