/*
 * Comparator for Chinese strings using the China-locale Collator; any string containing "Bambook"
 * is compared as if prefixed with "布", so it sorts among entries starting with that character.
 */
package hk.com.quaroren.client.commonlib;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

//为了对中文list进行排序
public class ChineseCharComp implements Comparator<Object> {
    /**
     * Both arguments are cast to String, so any other type throws ClassCastException.
     */
    public int compare(Object left, Object right) {
        Collator cmp = Collator.getInstance(Locale.CHINA);
        if(((String) right).indexOf("Bambook") >= 0) {
            right = "布" + right;
        }
        if(((String) left).indexOf("Bambook") >= 0) {
            left = "布" + left;
        }
        return cmp.compare(left, right) < 0 ? -1 : (cmp.compare(left, right) > 0 ? 1
                : 0);
    }
}
