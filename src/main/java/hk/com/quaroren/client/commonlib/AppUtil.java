/*
 * Reads this app's own package info from PackageManager and turns it into a version name or
 * version code. getPackageInfo returns null when the lookup fails, and both public getters map
 * that null to "" or 0 instead of throwing.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Version information of the installed app package.
 */
public class AppUtil {

    private static final String TAG = AppUtil.class.getSimpleName();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info not found", e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName may itself be null in PackageInfo, so that case also gives "".
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
