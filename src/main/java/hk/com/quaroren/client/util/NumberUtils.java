/*
 * Converts text to numbers with fallback defaults, and converts money between fen and yuan at 100
 * fen per yuan. Every fen formatter ends in _formatFenToYuan, which works in BigDecimal.
 */
package hk.com.quaroren.client.util;

import android.text.Editable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * Null or unparseable input such as "12a" or "" returns defaultValue. Values outside the int
     * range also fail to parse and fall back.
     */
    public static int toInt(final String value, final int defaultValue) {
        int returnValue = defaultValue;
        if (value != null) {
            try {
                returnValue = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {

            }
        }

        return returnValue;
    }

    public static int toInt(final String value) {
        return toInt(value, 0);
    }

    public static int toInt(Editable str) {
        return toInt(str.toString());
    }

    public static long toLong(final String value, final long defaultValue) {
        long returnValue = defaultValue;
        if (value != null) {
            try {
                returnValue = Long.parseLong(value);
            } catch (NumberFormatException nfe) {

            }
        }

        return returnValue;
    }

    public static long toLong(final String value) {
        return toLong(value, 0);
    }

    public static String formatFenToYuan(int fen) {
        return formatFenToYuan(fen, true);
    }

    public static String formatFenToYuan(int fen, boolean stripTrailingZeros) {
        BigDecimal bigFen = new BigDecimal(fen);
        return _formatFenToYuan(bigFen, stripTrailingZeros);
    }

    public static String formatFenToYuan(long fen) {
        return formatFenToYuan(fen, true);
    }

    public static String formatFenToYuan(long fen, boolean stripTrailingZeros) {
        BigDecimal bigFen = new BigDecimal(fen);
        return _formatFenToYuan(bigFen, stripTrailingZeros);
    }

    public static int parseYuanToFen(String moneyStr) {
        BigDecimal m = new BigDecimal(moneyStr);
        BigDecimal bigFen = m.multiply(new BigDecimal(100));
        // Rounds half up to whole fen: "12.345" gives 1234.5 and then 1235. Text that is not a
        // number makes the BigDecimal constructor throw NumberFormatException.
        return bigFen.setScale(0, RoundingMode.HALF_UP).intValue();
    }

    private static String _formatFenToYuan(BigDecimal bigFen, boolean stripTrailingZeros) {
        // Zero short-circuits to "0" when stripping.
        if (BigDecimal.ZERO.equals(bigFen) && stripTrailingZeros) {
            return "0";
        }

        // Divides to two decimals, so 1050 fen becomes 10.50 and, with stripping, "10.5". 1000
        // gives "10" because toPlainString avoids the 1E+1 form.
        BigDecimal bigYuan = bigFen.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        //strip出尾部的0
        if (stripTrailingZeros) {
            bigYuan = bigYuan.stripTrailingZeros();
        }

        return bigYuan.toPlainString();
    }
}
