/*
 * Static helpers that read the device's connection state through Android system services: a label
 * for the active network, the airplane-mode flag, whether Wi-Fi is enabled, whether the active
 * network is connected, and a local IP address. Most methods fetch a system service from the given
 * Context on each call and keep nothing between calls. Only the availability check keeps state, in
 * two static fields that hold the last result and mark a check in progress.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类，可以判断网络类型、网络是否可用等。
 */
public class NetworkUtil {
    public static final String TAG = "NetworkUtil";

    // 正在网络检测标志
    private static boolean mCheckNetworkRunning = false;
    // 网络检测结果
    private static boolean mNetworkAvailable = true;

    /**
     * 取得网络类型
     *
     * @param ctx 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context ctx) {
        // Stays empty when there is no active network, when the network is neither Wi-Fi nor
        // mobile, or when a lookup throws.
        String type = "";
        // The do/while(false) block runs exactly once, so break jumps straight to the return with
        // the empty label.
        do {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    break;
                }

                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile data the label comes from the radio technology reported by
                    // TelephonyManager. Any technology other than UMTS, GPRS or EDGE falls through
                    // to "UIM".
                    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = tm.getNetworkType();
                    if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
                        type = "UMTS";
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
                        type = "GPRS";
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
                        type = "EDGE";
                    } else {
                        type = "UIM";
                    }
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, so the caller gets whatever label was set
                // before the throw, normally the empty string.
                Log.e(TAG, "获取网络类型出错: ", e);
            }
        } while (false);

        return type;
    }

    public static boolean isAirplaneModeOn(Context context) {
        boolean isAirplaneModeOn;
        // From API 17 the airplane flag is read from Settings.Global, and on older releases from
        // Settings.System. A missing value defaults to 0, which counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        return isAirplaneModeOn;
    }

    /**
     * 检测网络是否可用
     *
     * @return true表示网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // If the running flag is set, the previous result is returned at once without a new check.
        // That result is true if no check has completed yet.
        if (mCheckNetworkRunning) {
            return mNetworkAvailable;
        } else {
            // The flag is set before the real check and cleared after it, so a call arriving in
            // between reads the cached value.
            mCheckNetworkRunning = true;
            mNetworkAvailable = chkNetworkRealAvailable(context);
            mCheckNetworkRunning = false;
            return mNetworkAvailable;
        }
    }


    /**
     * 检测网络是否可用
     *
     * @return true表示网络可用
     */
    private static boolean chkNetworkRealAvailable(Context context) {
        // Available means the active network reports isConnected(). A null ConnectivityManager or
        // no active network counts as unavailable.
        boolean available = true;
        do {
            try {
                ConnectivityManager connectivity = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    //使用手机管理器获取当前网络信息
                    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        available = activeNetwork.isConnected();
                    } else {
                        available = false;
                    }
                } else {
                    available = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "check network available exception:", e);
                // A lookup that throws is reported as available, so an exception yields true
                // rather than false.
                available = true;
            }
        } while (false);

        return available;
    }

    public static boolean isWifiOn(Context context) {
        // Reports only whether the Wi-Fi radio is enabled, not whether it is connected to a
        // network.
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipaddress = wifiInfo.getIpAddress();
            return intToIp(ipaddress);
        } else {
            try {
                // Otherwise every interface is scanned in enumeration order. The first address
                // that is neither the wildcard nor loopback is returned, and it may be IPv4 or
                // IPv6.
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isAnyLocalAddress()
                                && !inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(TAG, e.toString());
            }
            // Returns an empty string when no such address exists or the interface list cannot be
            // read.
            return "";
        }
    }

    /**
     * Treats the lowest byte as the first octet, so 0x0101A8C0 gives 192.168.1.1. Each shift is
     * masked with 0xFF, so sign extension of a negative int never reaches the printed top octet.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }
}
