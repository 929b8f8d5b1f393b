/*
 * Logs in as the seller, picks a date range and a status on the order export screen, then checks
 * the CSV file written to external storage, the share request and which orders the file holds.
 */
package hk.com.quaroren.client.activity.sellOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import hk.com.quaroren.client.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDownloadOptionActivityTest {

    /**
     * Opens the field's date picker, types the day and confirms with the dialog's positive button.
     */
    private static void pickDate(Phone phone, String field, String day) throws Exception {
        phone.click(field);
        phone.type("android:datePicker", day);
        phone.click("android:button1");
    }

    @Test
    public void theSellerExportsHisSentOrdersOfARangeAsCsvAndIsOfferedToShareIt() throws Exception {
        Phone phone = Phone.loggedIn("seller", "seller123");
        phone.click("layoutTitleMyStore");
        phone.click("itemDownloadOrders/list_item");
        assertTrue(phone.foreground() instanceof OrderDownloadOptionActivity);
        pickDate(phone, "date_start", "2025-11-01");
        pickDate(phone, "date_end", "2025-12-31");
        phone.item("status_spinner", 3);
        assertEquals("2025-11-01", phone.text("date_start"));
        assertEquals("2025-12-31", phone.text("date_end"));
        assertEquals("已发货", phone.text("android:text1"));

        phone.click("download");
        File csv = new File(Environment.getExternalStorageDirectory(), "Quaroren/ORDERS-20251101-20251231.csv");
        // The file name joins the start and end days without dashes, and sharing is requested with
        // the file's path and the CSV type.
        assertTrue(phone.screen(), phone.screen().contains("-- asked the system: android.intent.action.SEND file://" + csv.getPath() + " text/csv"));
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // Rows end with CRLF; two rows means the header and exactly one order.
        String[] rows = text.split("\r\n");
        assertEquals(text, 2, rows.length);
        assertTrue(rows[0], rows[0].contains("订单号,下单时间,状态"));
        assertTrue(rows[1], rows[1].startsWith("\"Q20261205001\",\"2025-12-05 08:00:00\",\"已发货\",\"陈大文\""));
        // Its amounts 40.00 and 10.00 add up to the 50.00 beside them.
        assertTrue(rows[1], rows[1].contains("\"手机壳\"") && rows[1].endsWith("\"40.00\",\"10.00\",\"50.00\",\"\",\"顺丰速运\",\"SF2000000001\""));
        // the sent order of October is outside the range, the received one of December of another status
        assertFalse(text.contains("Q20261020001") || text.contains("Q20261206001"));
    }
}
