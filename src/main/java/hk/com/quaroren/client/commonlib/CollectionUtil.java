/*
 * Static helpers that swap a map's keys and values, join collections into delimited strings, and
 * guard against null collections. The join helpers call toString on each element, so a null
 * element throws; the set and list variants skip blank entries and place the separator only
 * between kept items, while collection2String keeps every element. A null input gives an empty
 * string from the joiners, null from the swap and an empty list from safeList.
 */
package hk.com.quaroren.client.commonlib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

    /**
     *
     * <p>描述：交换key和value</p>
     * @param inputMap
     * @return Map<V, K>
     */
    public static <K,V> Map<V, K> convertKey2Value(Map<K,V> inputMap){
        if (inputMap == null)
            return null;
        else {
            // LinkedHashMap keeps the input's iteration order; when two keys share a value the
            // later key wins, e.g. {a=1, b=1} becomes {1=b}.
            Map<V,K> outputMap =
                new LinkedHashMap<V,K>();

            for (K key : inputMap.keySet()) {
                outputMap.put(inputMap.get(key), key);
            }

            return outputMap;
        }
    }

    public static String collection2String(Collection collection, String split) {
        if (collection == null) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Object object : collection) {
            // The separator goes before every element but the first, so [1, 2, 3] with "," gives
            // "1,2,3".
            if (i > 0) {
                sb.append(split);
            }
            sb.append(object.toString());
            i++;
        }

        return sb.toString();
    }
    /**
     *
     * <p>描述：将set集合转成字符串</p>
     * @param items
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String convertSet2StringExceptOne(Set items,String split,String exceptValue) {
        StringBuffer sb = new StringBuffer("");
        if (items == null) {
            return sb.toString();
        }
        int i = 0;
        for (Object object : items) {
            // An item is dropped when its text equals exceptValue or is blank after trimming; e.g.
            // {"a", " ", "x", "b"} with exceptValue "x" and "," yields "a,b", in the set's own
            // iteration order.
            if (!object.toString().equals(exceptValue) && object.toString() != null && !object.toString().trim().isEmpty()) {
                // i counts kept items only, so skipped entries never leave a doubled separator.
                if (i > 0) {
                    sb.append(split);
                }
                sb.append(object.toString());
                i++;
            }
        }

        return sb.toString();
    }
    /**
     *
     * <p>描述：将list集合转成字符串</p>
     * @param items
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String convertList2String(List items,String split) {
        StringBuffer sb = new StringBuffer("");
        if (items == null) {
            return sb.toString();
        }
        int i = 0;
        for (Object object : items) {
            if (object.toString() != null && !object.toString().trim().isEmpty()) {
                if (i > 0) {
                    sb.append(split);
                }
                sb.append(object.toString());
                i++;
            }
        }

        return sb.toString();
    }
    /**
     *
     * <p>描述：将set集合转成字符串</p>
     * @param items
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String convertSet2String(Set items,String split) {
        StringBuffer sb = new StringBuffer("");
        if (items == null) {
            return sb.toString();
        }
        int i = 0;
        for (Object object : items) {
            if (object.toString() != null && !object.toString().trim().isEmpty()) {
                if (i > 0) {
                    sb.append(split);
                }
                sb.append(object.toString());
                i++;
            }
        }

        return sb.toString();
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    //获取安全可用的集合
    public static <T> List<T> safeList(List<T>  list) {
        return list == null ? new ArrayList<T>() : list;
    }

}
