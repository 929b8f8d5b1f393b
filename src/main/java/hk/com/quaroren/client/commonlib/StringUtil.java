/*
 * Null-tolerant checks for empty and blank text, whitespace collapsing, and a fallback pick
 * between two strings. The "not" variants only negate the base checks, so null counts as both
 * empty and blank.
 */
package hk.com.quaroren.client.commonlib;

import java.nio.charset.Charset;

/**
 * String helpers; "blank" means null, empty or whitespace only.
 */
public class StringUtil {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        // Null and "" both skip the loop and return true. "  \t" is blank, " a " is not.
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Trims and collapses every run of whitespace (including line breaks) into one space.
     */
    public static String compactSpacesSingleLine(String str) {
        if (str == null) {
            return null;
        }
        // For example, "  a\n\n b  " becomes "a b".
        return str.trim().replaceAll("\\s+", " ");
    }

    public static String pickNotBlank(String first, String second) {
        // Returns second whenever first is blank, even if second is null or blank too.
        return isNotBlank(first) ? first : second;
    }
}
