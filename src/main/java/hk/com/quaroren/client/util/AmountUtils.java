package hk.com.quaroren.client.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money conversions between fen (integer text) and yuan text.
 */
public class AmountUtils {

    /**
     * 1250 gives "12.5", 100 gives "1", 1 gives "0.01". Text that is not a whole number of fen
     * throws.
     */
    public static String changeF2Y(String fen) throws Exception {
        if (fen == null || !fen.trim().matches("-?\\d+")) {
            throw new Exception("Invalid fen amount: " + fen);
        }
        return changeF2Y(Long.valueOf(fen.trim()));
    }

    public static String changeF2Y(Long fen) {
        return new BigDecimal(fen).divide(new BigDecimal(100)).toPlainString();
    }

    /**
     * "12.5" (also with "¥", "￥", "$" or ",") gives "1250", rounded half up to whole fen. Blank or
     * non-numeric text gives "".
     */
    public static String changeY2F(String yuan) {
        if (yuan == null) {
            return "";
        }
        String amount = yuan.replaceAll("[¥￥$,\\s]", "");
        if (amount.length() == 0) {
            return "";
        }
        try {
            return new BigDecimal(amount).multiply(new BigDecimal(100))
                    .setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
