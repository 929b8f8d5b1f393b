/*
 * Thin static wrapper over one private SharedPreferences file, which the rest of the app addresses
 * through the KEY_ constants. When the context is null, every getter returns its default and every
 * setter or remover does nothing, so callers need no null check. Writes use apply(), which updates
 * the in-memory copy at once and saves to disk in the background. A read straight after a set
 * therefore already sees the new value.
 */
package hk.com.quaroren.client.business;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * Every method opens this same file, so all keys share one namespace. Renaming the file would
     * leave every stored value behind.
     */
    private static final String PREFERENCE_FILE_GLOBAL_SETTING = "globl_setting";

    /** 上次启动软件的日期 */
    public final static String KEY_LAST_SHOWED_SPLASH_DATE = "last_showed_splash_date";
    /** 上次点击退出到后台时是否显示弹窗 的日期 */
    public final static String KEY_LAST_SHOWED_EXIT_DIALOG_DATE = "last_showed_exit_dialog_date";
    /** 检查升级接口最后调用时间戳 */
    public final static String KEY_CHK_UPDATE_TIMESTAMP = "chk_update_timestamp";
    /** 提示新版本（忽略防止打扰户））时的新版本名称 */
    public final static String KEY_HINT_NEW_VERSION_NAME = "hint_new_version_name";
    /** 提示新版本（忽略防止打扰户））时的时间戳 */
    public final static String KEY_HINT_NEW_VERSION_TIMESTAMP = "hint_new_version_timestamp";
    /** 已登陆帐号的UserId */
    public final static String KEY_LOGINED_USER_ID = "logined_user_id";
    /** 友盟推送TOKEN */
    public final static String KEY_LOGINED_PUSH_ID = "logined_push_id";
    /** 是否注册了友盟推送 */
    public final static String KEY_UMENG_PUSH_TOKEN_REGISTERED = "umeng_push_token_registered";
    /** 导引页上一次所显示的版本号 */
    public static final String KEY_GUIDE_VIEW_VERSION = "txz_guide_view_version";
    /** APP推送消息通知开关 */
    public static final String KEY_PUSH_NOTIFY_SWITCH = "push_notify_switch";
    /** 待付款的订单ID */
    public static final String KEY_BEING_PAID_ORDER_ID = "being_paid_order_id";
    /** 记录当前登录帐号名称 */
    public static final String KEY_LOGINED_ACCOUNT_NAME = "logined_account_name";
    /** 用户所有的属性标志 */
    public static final String KEY_USER_FLAGS = "user_flags";

    /** 服务器返回的原始票据 */
    public final static String KEY_ORIGINAL_TICKET = "original_ticket";

    /** 图片云存储上传token */
    public final static String KEY_QINIU_UPLOAD_TOKEN = "qiniu_upload_token";

    /** 图片云存储上传返回图片地址前缀 */
    public final static String KEY_UPLOAD_IMG_URL_PREFIX = "upload_img_url_prefix";


    //api call sequence, des key
    public static final String KEY_API_SEQUENCE = "api_sequence";
    /**
     * Read and written through ProtocalUtil, together with KEY_API_SEQUENCE.
     */
    public static final String KEY_API_DES_KEY = "api_des_key";


    /** 从保存的文件中删除相关的数据
     */
    public static void removeData(Context ctx, String preferenceKey) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(preferenceKey);
            // An apply() that removes an absent key changes nothing and reports nothing.
            editor.apply();
        }
    }

    /**
     * 保存文件中是否真的存在该数据
     */
    public static boolean isPreferenceExist(Context ctx, String preferenceKey) {
        // Unlike the getters, this tells a stored value that happens to equal a default apart from
        // no value at all.
        boolean retValue = false;
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            retValue = settings.contains(preferenceKey);
        }

        return retValue;
    }

    /**
     * If a key was stored under a different type, the SharedPreferences getter throws
     * ClassCastException rather than returning defValue. The other typed getters follow the same
     * rule.
     */
    public static boolean getBooleanValue(Context ctx, String preferenceKey, boolean defValue) {
        boolean retValue = defValue;
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            retValue = settings.getBoolean(preferenceKey, defValue);
        }

        return retValue;
    }

    /**
     * defValue comes back both when the key is absent and when ctx is null. A stored null is never
     * read back, because putting null removes the key.
     */
    public static String getStringValue(Context ctx, String preferenceKey, String defValue) {
        String retValue = defValue;
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            retValue = settings.getString(preferenceKey, defValue);
        }

        return retValue;
    }

    public static int getIntValue(Context ctx, String preferenceKey, int defValue) {
        int retValue = defValue;
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            retValue = settings.getInt(preferenceKey, defValue);
        }

        return retValue;
    }

    /**
     * ProtocalUtil.getSequenceAndIncrease reads the API sequence through this with a default of 0.
     */
    public static long getLongValue(Context ctx, String preferenceKey, long defValue) {
        long retValue = defValue;
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            retValue = settings.getLong(preferenceKey, defValue);
        }

        return retValue;
    }

    /**
     * apply() returns before the disk write finishes and reports no failure; the other setters
     * behave the same way.
     */
    public static void setBooleanValue(Context ctx, String preferenceKey, boolean value) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(preferenceKey, value);
            editor.apply();
        }
    }

    public static void setIntValue(Context ctx, String preferenceKey, int value) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(preferenceKey, value);
            editor.apply();
        }
    }

    public static void setLongValue(Context ctx, String preferenceKey, long value) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(preferenceKey, value);
            editor.apply();
        }
    }

    /**
     * Passing null as the value removes the key, the same as removeData.
     */
    public static void setStringValue(Context ctx, String preferenceKey, String value) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE_GLOBAL_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(preferenceKey, value);
            editor.apply();
        }
    }
}
