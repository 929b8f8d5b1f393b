/*
 * Converts between system ids and TIM peer strings by prefixing "u" for users and "s" for shops;
 * the parse methods strip that one-letter prefix again.
 */
package hk.com.quaroren.client.business.model.tim;

/**
 * TIM UID与系统用户ID的转换策略
 *
 */
public class TimUidStrategy {

    private static final String USER_PREFIX = "u";
    private static final String SHOP_PREFIX = "s";

    /**
     * 将系统userId转为TIM UID
     */
    public static String userToTim(long userId){
        return USER_PREFIX + userId;
    }

    /**
     * 解析TIM UID转换系统userID
     */
    public static long parseUserId(String timPeer){
        // For "u42" returns 42, and a null or non-user peer returns -1, while "u" followed by
        // non-digits throws NumberFormatException.
        return isUserTim(timPeer) ? Long.parseLong(timPeer.substring(1)) : -1;
    }

    /**
     * 判断是否为用户TIM
     */
    public static boolean isUserTim(String peer){
        return peer != null && peer.startsWith(USER_PREFIX);
    }

    /**
     * 将shopId转为TIM id
     */
    public static String shopToTim(long shopId){
        return SHOP_PREFIX + shopId;
    }

    /**
     * 解析TIM UID转换系统shopID
     */
    public static long parseShopId(String timPeer){
        // Mirrors parseUserId: "s7" gives 7, and any other peer gives -1.
        return isShopTim(timPeer) ? Long.parseLong(timPeer.substring(1)) : -1;
    }

    /**
     * 判断是否为店铺TIM
     */
    public static boolean isShopTim(String peer){
        return peer != null && peer.startsWith(SHOP_PREFIX);
    }
}
