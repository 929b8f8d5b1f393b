/*
 * Strips the "shopId:" prefix from a merchant code, so shopId 12 and "12:ABC" give "ABC". Other
 * codes pass unchanged, and blank ones become empty.
 */
package hk.com.quaroren.client.util;

import hk.com.quaroren.client.commonlib.StringUtil;

public class BarcodeUtils {

    public static String escapeMerchantCode(long shopId, String shopcode) {
        if (StringUtil.isBlank(shopcode)) {
            shopcode = "";
        } else {
            String prefix = String.valueOf(shopId) + ":";
            if (shopcode.indexOf(prefix) == 0) {
                shopcode = shopcode.substring(prefix.length());
            }
        }
        return shopcode;
    }

}
