/*
 * Formats times as text, by default as yyyy-MM-dd HH:mm, building a new SimpleDateFormat on every
 * call.
 */
package hk.com.quaroren.client.util;

import hk.com.quaroren.client.business.constants.CfgConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * time counts seconds since the epoch, hence the factor of 1000, and the output uses
     * CfgConstant.DEFAULT_TIME_ZONE.
     */
    public static String convertTimeToString(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat(FORMAT, Locale.CHINA);
        sf.setTimeZone(CfgConstant.DEFAULT_TIME_ZONE);
        return sf.format(d);
    }

    public static String convertDateToString(Date aDate) {
        return convertDateToString(FORMAT, aDate);
    }

    /**
     * No time zone is set here, so the date is shown in the device's default zone. A null date
     * gives an empty string.
     */
    public static String convertDateToString(String format, Date aDate) {
        String returnValue = "";
        if (aDate != null) {
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
            returnValue = df.format(aDate);
        }

        return returnValue;
    }

}//end of class
