/*
 * Reads the telephony device id and the Wi-Fi MAC address through Android system services,
 * returning an empty string for a null context and logging and swallowing any exception so the
 * empty default stays.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 设备相关工具类
 *
 */
public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     *
     * <p>描述：获取IMEI信息</p>
     * @param context
     * @return String
     */
    public static String getImei(Context context) {
        String imei = "";
        if (context == null) {
            return imei;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null telephony service leaves the empty default instead of throwing.
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            Log.e(TAG, "获取IMEI失败, exception: ", e);
        }

        return imei;
    }

    /**
     * <p>描述：获取mac地址</p>
     * @param context
     * @return String
     */
    public static String getLocalMacAddress(Context context) {

        String mac = "";

        if (context == null) {
            return mac;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A missing Wi-Fi service or connection info throws here and is caught, so the result
            // stays the empty string.
            mac = wifiInfo.getMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "获取mac地址失败, exception: ", e);
        }

        return mac;
    }
}
