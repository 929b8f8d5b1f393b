/*
 * Keeps a cart as an insertion-ordered map from product barcode to quantity, stored as one cached
 * object. Each change reads the whole map through getCartItemList, edits it, and saves the whole
 * map back, so no cart state is held between calls; clearCart deletes the stored object instead.
 */
package hk.com.quaroren.client.business.cart;

import android.content.Context;
import android.support.annotation.NonNull;

import hk.com.quaroren.client.business.constants.CacheFileConstants;
import hk.com.quaroren.client.commonlib.cache.CacheFile;

import java.util.LinkedHashMap;

public class CartUtil {

    /**
     * Never returns null: a missing entry, a failed read or a stored object that is not a
     * LinkedHashMap all yield a new empty map.
     */
    @NonNull
    public static LinkedHashMap<String, Integer> getCartItemList(Context context) {
        LinkedHashMap<String, Integer> cartItemList = null;
        try {
            cartItemList = (LinkedHashMap<String, Integer>) CacheFile.readObject(context, CacheFileConstants.KEY_CART_LIST);
        } catch (Exception e) {
            // just read nothing
        }
        if (cartItemList == null) {
            cartItemList = new LinkedHashMap<>();
        }
        return cartItemList;
    }

    public static void clearCart(Context context) {
        CacheFile.removeObject(context, CacheFileConstants.KEY_CART_LIST);
    }

    public static void removeProductInCart(Context context, String barcode) {
        if (barcode != null) {
            LinkedHashMap<String, Integer> cartItemList = getCartItemList(context);
            cartItemList.remove(barcode);
            CacheFile.saveObject(context, cartItemList, CacheFileConstants.KEY_CART_LIST);
        }
    }

    /**
     * @param barcode      the barcode of the product
     * @param chgCount     the quantity to change
     */
    public static void chgProductCountInCart(Context context, String barcode, int chgCount) {
        if (barcode != null) {
            LinkedHashMap<String, Integer> cartItemList = getCartItemList(context);
            Integer nowCount = cartItemList.get(barcode);
            if (nowCount != null) {
                // Example: stored 3 with chgCount -5 gives -2, so the barcode is dropped rather
                // than kept at zero or below; int addition wraps, so a sum past Integer.MAX_VALUE
                // also comes out negative and removes it.
                int totalCount = nowCount + chgCount;
                if (totalCount <= 0) {
                    cartItemList.remove(barcode);
                } else {
                    cartItemList.put(barcode, totalCount);
                }
            } else {
                // An absent barcode is added only for a positive change; otherwise the unchanged
                // map is still saved.
                if (chgCount > 0) {
                    cartItemList.put(barcode, chgCount);
                }
            }
            CacheFile.saveObject(context, cartItemList, CacheFileConstants.KEY_CART_LIST);
        }
    }
}
