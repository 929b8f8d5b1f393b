/*
 * Turns a message timestamp into a short display string, picking one date pattern from how the
 * time relates to the current day and year.
 */
package hk.com.quaroren.client.activity.chat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat helpers.
 */
public class ChatUtil {

    /**
     * Formats an IM message time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this
     * year, "yyyy-MM-dd HH:mm" before that.
     */
    public static String formatMessageTime(Date time) {
        // A null time gives an empty string rather than an error.
        if (time == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar messageDay = Calendar.getInstance();
        messageDay.setTime(time);

        Calendar yesterday = Calendar.getInstance();
        // Built with add, so on 1 January yesterday falls on 31 December of the previous year,
        // which sameDay compares by year too.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String pattern;
        // Example: a message at 23:50 yesterday gives "昨天 23:50"; one from March of last year
        // gives the full "yyyy-MM-dd HH:mm" form.
        if (sameDay(now, messageDay)) {
            pattern = "HH:mm";
        } else if (sameDay(yesterday, messageDay)) {
            pattern = "昨天 HH:mm";
        } else if (now.get(Calendar.YEAR) == messageDay.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        // A formatter is created per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
