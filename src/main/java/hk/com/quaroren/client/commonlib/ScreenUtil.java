/*
 * Wraps PowerManager.isScreenOn() so callers get a plain boolean for whether the screen is on.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 屏幕工具类
 */
public class ScreenUtil {
    private final static String TAG = "ScreenUtil";

    /**
     * 检查屏幕是否处于打开状态
     *
     * @param context 活动上下文
     * @return true为处于打开状态，否则false
     */
    public static boolean chkScreenIsOn(Context context) {
        // Starts as false, so any failure getting the service or its state is logged and reported
        // as screen off.
        boolean isScreenOn = false;

        do {
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                isScreenOn = pm.isScreenOn();
            } catch (Exception e) {
                Log.e(TAG, "判断屏幕是否打开出错：", e);
            }
        } while (false);

        return isScreenOn;
    }
}
