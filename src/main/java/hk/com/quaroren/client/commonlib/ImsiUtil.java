/*
 * Reads SIM and network data from the Android TelephonyManager and classifies it by prefix. Each
 * getter asks the telephony service, logs and swallows any exception, and returns a default, but
 * the defaults differ: getImsiInfo gives an empty string for a null context or a failure, while
 * getImsi, getSimCountryIso, getSimOperator, getNetworkOperator and getMobileNum give null when an
 * exception occurs. The boolean checks build on these getters, and getOperatorByImsi only inspects
 * a string it is given.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ImsiUtil {

    private static final String TAG = ImsiUtil.class.getSimpleName();

    /***
     *
     * <p>描述: 根据Imsi号码获取运行商</p>
     * @param imsi
     * @return
     */
    public static String getOperatorByImsi(String imsi){

        // A null code gives an empty string, the same as a code that matches no prefix.
        if (imsi==null) return "";

        String operator = "";
        // Branches are tested in order and the first prefix match wins; e.g. "460011234567890"
        // fails every prefix of the first branch and matches "46001" in the second.
        if (imsi.startsWith("46000") || imsi.startsWith("46002")||imsi.startsWith("898600")||imsi.startsWith("898602")) {
            operator = "中国移动";
        } else if (imsi.startsWith("46001")||imsi.startsWith("898601")) {
            operator = "中国联通";
        } else if (imsi.startsWith("46003")||imsi.startsWith("898603")) {
            operator = "中国电信";
        }
        return operator;
    }

    /***
     *
     * <p>描述: 获取唯一imsi卡号信息</p>
     * @param context
     * @return
     */
    public static String getImsiInfo(Context context) {
        String imsi = "";

        // A null context returns the empty string without touching the service; an exception also
        // leaves it empty.
        if (context == null) {
            return imsi;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            Log.e(TAG, "get imsi info exception: ", e);
        }

        return imsi;
    }

    /***
     *
     * <p>描述: 获取SIM卡状态</p>
     * @param context
     * @return
     */
    public static boolean isSimCardValid(Context context) {

        TelephonyManager telephonyManager = null;

        try {
            // True only when the SIM state is ready; a null context throws inside the
            // try and gives false.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) return true;
        } catch (Exception e) {
            Log.e(TAG, "获取sim卡状态出错: ", e);
        }

        return false;
    }

    /***
     *
     * <p>描述: 获取SIM卡</p>
     * @param context
     * @return
     */
    public static String getImsi(Context context) {

        TelephonyManager mTelephonyMgr;
        String imsi = null;

        // A null context or missing service throws inside the try, so the method logs and returns
        // null.
        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            imsi = mTelephonyMgr.getSubscriberId();
        } catch (Exception e) {
            Log.e(TAG, "获取sim卡出错: ", e);
        }

        return imsi;
    }

    /***
     *
     * <p>描述: 获取SIM卡所属国家</p>
     * @param context
     * @return
     */
    public static String getSimCountryIso(Context context) {

        TelephonyManager mTelephonyMgr;
        String networkCountry = null;

        // Any failure, including a null context, is logged and yields null.
        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            networkCountry = mTelephonyMgr.getSimCountryIso();
        } catch (Exception e) {
            Log.e(TAG, "获取sim卡所属国家出错: ", e);
        }

        return networkCountry;
    }

    /***
     *
     * <p>描述: SIM卡所属国家是否为cn</p>
     * @param context
     * @return
     */
    public static boolean simCountryIsCn(Context context) {
        boolean ret = false;
        String networkCountry = getSimCountryIso(context);

        // Only the exact lowercase "cn" counts, so "CN" or null from the getter gives false.
        if(networkCountry != null && "cn".equals(networkCountry)) {
            ret = true;
        }
        return ret;
    }

    /**
     *
     * <p>描述: 获取SIM卡所属运营商
     *
     * 中国移动的SIM IMSI前5位需为46000/46002
     * 中国联通的SIM IMSI前5位需为46001
     * 中国电信的SIM IMSI前5位需为46003</p>
     * @param context
     * @return
     */
    public static String getSimOperator(Context context) {

        TelephonyManager mTelephonyMgr;
        String simOperator = null;

        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // A null service skips the read and leaves null; a null context still throws and is
            // caught.
            if (mTelephonyMgr != null) {
                simOperator = mTelephonyMgr.getSimOperator();
            }
        } catch (Exception e) {
            Log.e(TAG, "获取sim卡所属运营商出错: ", e);
        }

        return simOperator;
    }

    /***
     *
     * <p>描述: sim卡所属的运营商是否在国内</p>
     * @param context
     * @return
     */
    public static boolean simOperatorIsInCn(Context context) {
        boolean ret = false;
        String simOperator = getSimOperator(context);

        // Matches on the first three digits only, so any operator code starting "460" counts; null
        // or empty gives false.
        if(simOperator != null && simOperator.startsWith("460")) {
            ret = true;
        }
        return ret;
    }


    /***
     *
     * <p>描述: 获取网络运营商</p>
     * @param context
     * @return
     */
    public static String getNetworkOperator(Context context) {

        TelephonyManager mTelephonyMgr;
        String networkOperator = null;

        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            networkOperator = mTelephonyMgr.getNetworkOperator();
        } catch (Exception e) {
            Log.e(TAG, "获取网络运营商出错: ", e);
        }

        return networkOperator;
    }

    /***
     *
     * <p>描述: 运营商是否在国内</p>
     * @param context
     * @return
     */
    public static boolean networkOperatorIsInCn(Context context) {
        String networkOperator = getNetworkOperator(context);

        // Unlike simOperatorIsInCn, an unknown operator returns true: null, blank or a "460"
        // prefix all give true, so only a non-blank code with another prefix gives false.
        if(networkOperator == null || StringUtil.isBlank(networkOperator)||networkOperator.startsWith("460")) {
            return true;
        }

        return false;
    }


    /***
     *
     * <p>描述: 从TelephonyManager中获取手机号码</p>
     * @param context
     * @return
     */
    public static String getMobileNum(Context context) {

        TelephonyManager mTelephonyMgr;
        String mobileNumber = null;

        try {
            mTelephonyMgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mobileNumber = mTelephonyMgr.getLine1Number();
            // A null number from the platform becomes an empty string, but an exception, such as
            // from a null context, leaves the result null.
            if (mobileNumber == null) {
                mobileNumber = "";
            }
        } catch (Exception e) {
            Log.e(TAG, "从TelephonyManager中获取手机号码出错: ", e);
        }

        return mobileNumber;
    }
}
