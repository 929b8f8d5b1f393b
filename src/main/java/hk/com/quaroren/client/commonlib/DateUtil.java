/*
 * Formats dates as year-month-day text and moves a Calendar to the first or last millisecond of
 * its day. toDayStart and toDayEnd change the passed Calendar in place and keep its date, so a day
 * range needs two separate Calendar instances.
 */
package hk.com.quaroren.client.commonlib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date-only helpers in the device time zone.
 */
public class DateUtil {

    private static final String FORMAT_YMD = "yyyy-MM-dd";
    private static final String FORMAT_COMPACT_YMD = "yyyyMMdd";

    public static String getTodayYMD() {
        return formatYMD(new Date());
    }

    public static String formatYMD(Date date) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. It
        // formats in the device's default time zone.
        return new SimpleDateFormat(FORMAT_YMD, Locale.CHINA).format(date);
    }

    public static String formatCompactYMD(Calendar cal) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_COMPACT_YMD, Locale.CHINA);
        // Uses the calendar's own zone, unlike formatYMD. For example, a UTC calendar at 23:00
        // gives that day's date even when the device zone has already reached the next day.
        df.setTimeZone(cal.getTimeZone());
        return df.format(cal.getTime());
    }

    /** Sets the time of day to 00:00:00.000. */
    public static void toDayStart(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /** Sets the time of day to 23:59:59.999. */
    public static void toDayEnd(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }
}
