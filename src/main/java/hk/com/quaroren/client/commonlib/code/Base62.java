/*
 * Converts a non-negative BigInteger to base-62 text by repeated division. Remainders are
 * collected least significant first and then reversed.
 */
package hk.com.quaroren.client.commonlib.code;

import java.math.BigInteger;

/**
 * Base-62 text of non-negative numbers over the digits 0-9a-zA-Z.
 */
public class Base62 {

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final BigInteger BASE = BigInteger.valueOf(62);

    public static String encode(BigInteger value) {
        // Zero needs this case because the loop would not run. A negative value also skips the
        // loop and yields "".
        if (value.signum() == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        BigInteger n = value;
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(BASE);
            // For example, 125 = 2×62 + 1 appends '1' then '2', which reverses to "21".
            sb.append(DIGITS.charAt(qr[1].intValue()));
            n = qr[0];
        }
        return sb.reverse().toString();
    }
}
