/*
 * Reads one string value from the application's manifest meta-data by key, returning an empty
 * string for a null context and logging any failure.
 */
package hk.com.quaroren.client.commonlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 读取Application中的MetaData
 *
 */
public class MetaDataUtil {
    private static final String TAG = MetaDataUtil.class.getSimpleName();

    public static String readMetaDataFromApplication(Context context, String metaKey) {
        String metaData = "";

        if (context == null) {
            return metaData;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // An app with no meta-data throws here and keeps the empty string; an absent key gives
            // null from Bundle.getString.
            metaData = appInfo.metaData.getString(metaKey);
        } catch (Exception e) {
            Log.e(TAG, "read meta data[" + metaKey + "] exception: ", e);
        }
        return metaData;
    }
}
