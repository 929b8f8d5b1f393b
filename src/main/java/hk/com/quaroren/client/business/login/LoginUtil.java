/*
 * Keeps the logged-in session in preferences: the decrypted ticket, user id, account name, push
 * id, a push-registration flag and a JSON map of per-user feature flags. A user counts as logged
 * in when the ticket is non-blank, and each API ticket is built from that ticket plus a rising
 * sequence number. clearLoginInfo first tells the server the user has logged out. Whatever the
 * outcome, it then removes the session keys, empties the cart and logs out of messaging, blocking
 * the caller until that cleanup has run.
 */
package hk.com.quaroren.client.business.login;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.business.http.tim.TimHttpQuery;
import hk.com.quaroren.client.business.tim.TimUtil;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginUtil {

    private static final String TAG = LoginUtil.class.getSimpleName();

    /**
     * Preference key for the stored flag map. The FLAG_ constants are keys inside that map.
     */
    private static final String PRE_USER_FLAGS = "user_flags";

    public static final String FLAG_TIM = "tim";

    public static final String FLAG_VIDEO_DEV = "video_dev";

    public static final String FLAG_SHOW_ZONE_ENTRY = "show_zone_entry";

    public static final String FLAG_RECOMMEND_SHOP_ENTRY = "recommend_shop_entry";

    public static final String FLAG_WX_PAY = "wx_pay";

    public static void saveOriginTicket(Context context, String originTicket) {
        PreferenceUtil.setStringValue(context, "original_ticket", originTicket);
    }

    public static String getOriginalTicket(Context context) {
        return PreferenceUtil.getStringValue(context, "original_ticket", "");
    }

    public static void saveLoginedPushId(Context context, String targetId) {
        PreferenceUtil.setStringValue(context, "logined_push_id", targetId);
    }

    public static String getLoginedPushId(Context context) {
        return PreferenceUtil.getStringValue(context, "logined_push_id", "");
    }

    public static void saveLoginedUserId(Context context, long userId) {
        PreferenceUtil.setLongValue(context, "logined_user_id", userId);
    }

    public static long getLoginedUserId(Context context) {
        return PreferenceUtil.getLongValue(context, "logined_user_id", 0);
    }

    public static void saveLoginedAccountName(Context context, String accountName) {
        PreferenceUtil.setStringValue(context, "logined_account_name", accountName);
    }

    public static String getLoginedAccountName(Context context) {
        return PreferenceUtil.getStringValue(context, "logined_account_name", "");
    }

    /**
     * Example: ticket abc with sequence 7 encrypts abc_7. The sequence advances on each call, so
     * two tickets in a row differ.
     */
    public static String generateApiTicket(Context context) {
        String originalTicket = getOriginalTicket(context);
        long sequence = ProtocalUtil.getSequenceAndIncrease(context);

        String desEncryptContent = originalTicket + "_" + sequence;
        return ProtocalUtil.encryptData(context, desEncryptContent);
    }

    public static boolean isLogined(Context context) {
        // A null context counts as logged out rather than throwing.
        return context != null && StringUtil.isNotBlank(getOriginalTicket(context));
    }

    public static boolean isUmengPushTokenRegistered(Context context) {
        return PreferenceUtil.getBooleanValue(context, "umeng_push_token_registered", false);
    }

    public static void markUmengPushTokenRegistered(Context context) {
        PreferenceUtil.setBooleanValue(context, "umeng_push_token_registered", true);
    }

    public static void markUmengPushTokenNotRegistered(Context context) {
        PreferenceUtil.setBooleanValue(context, "umeng_push_token_registered", false);
    }

    /**
     * A null map is ignored, keeping the previously stored flags.
     */
    public static void saveUserFlags(Context context, Map<String, Object> data) {
        if (data != null) {
            PreferenceUtil.setStringValue(context, PRE_USER_FLAGS, JSON.toJSONString(data));
        }
    }

    public static Map<String, Object> getUserFlags(Context context) {
        // When no flags are saved, the default {} parses to an empty map.
        String jsonString = PreferenceUtil.getStringValue(context, PRE_USER_FLAGS, "{}");
        return JSON.parseObject(jsonString, new TypeReference<Map<String, Object>>() {});
    }

    public static void clearLoginInfo(final Context context) {
        if (context != null) {
            // A count of one: whichever callback runs releases the waiting caller.
            final CountDownLatch latch = new CountDownLatch(1);
            TimHttpQuery httpQuery = new TimHttpQuery(context);
            // observeOn moves both callbacks to an I/O thread, so they can count down while the
            // caller blocks in await.
            httpQuery.markLogout().observeOn(Schedulers.io()).subscribe(new Action1<TimHttpQuery.ChangeLoginStatusResult>() {
                @Override
                public void call(TimHttpQuery.ChangeLoginStatusResult res) {
                    Log.d(TAG, "Mark logout success");
                    doClearLoginInfo(context, latch);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Log.w(TAG, "Failed to mark change tim login status to 0", e);
                    doClearLoginInfo(context, latch);
                }
            });

            try {
                // Blocks until doClearLoginInfo has run. An interrupt ends the wait early and is
                // swallowed, possibly before the data is cleared.
                latch.await();
            } catch (InterruptedException e) {}
        }

    }

    /**
     * countDown sits in finally, so the waiting caller is released even if a removal or the logout
     * throws.
     */
    private static void doClearLoginInfo(Context context, CountDownLatch latch) {
        try {
            PreferenceUtil.removeData(context, "original_ticket");
            PreferenceUtil.removeData(context, "logined_push_id");
            PreferenceUtil.removeData(context, "logined_user_id");
            PreferenceUtil.removeData(context, "logined_account_name");
            // The push-registration flag is not among the removed keys.
            PreferenceUtil.removeData(context, PRE_USER_FLAGS);

            CartUtil.clearCart(context);

            TimUtil.logout();
        } finally {
            latch.countDown();
        }
    }

    public static void cleanCacheFile(Context context) {
    }

    /**
     * True only when the user is logged in and the stored value for flag is Boolean TRUE. A
     * missing key or a string "true" gives false.
     */
    public static boolean checkUserFlag(Context context, String flag) {
        boolean valid = false;
        if (isLogined(context)) {
            Map<String, Object> flags = getUserFlags(context);
            if (flags != null && Boolean.TRUE.equals(flags.get(flag))) {
                valid = true;
            }
        }
        return valid;
    }
}
