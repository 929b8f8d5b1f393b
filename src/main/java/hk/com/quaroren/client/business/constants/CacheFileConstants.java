/*
 * Names the single cache entry that CartUtil reads and writes for the cart map.
 */
package hk.com.quaroren.client.business.constants;

public class CacheFileConstants {

    public static final String KEY_CART_LIST    = "cart_list.cache";
}
