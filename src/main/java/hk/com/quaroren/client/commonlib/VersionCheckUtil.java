/*
 * Compares two dotted version strings segment by segment as integers to decide whether the new one
 * is higher.
 */
package hk.com.quaroren.client.commonlib;

import android.util.Log;

/**
 * 版本检查工具类
 */
public class VersionCheckUtil {
    private static final String TAG = VersionCheckUtil.class.getSimpleName();

    /**
     * 逐段比较版本号，判断新版本是否高于旧版本
     *
     * @return true表示需要更新
     */
    public static boolean chkVersionUpdate(String oldVersion, String newVersion) {

        boolean canUpdate = false;

        // If either version is null, the method returns false.
        if (oldVersion != null && newVersion != null) {
            String[] oldVersionArr = oldVersion.trim().split("\\.");
            String[] newVersionArr = newVersion.trim().split("\\.");
            int oldVersionLen = oldVersionArr.length;
            int newVersionLen = newVersionArr.length;

            // Only the shared leading segments are compared, and the first differing pair decides.
            // For example 1.2 against 1.10 returns true because 10 > 2.
            for (int i = 0; i < oldVersionLen && i < newVersionLen; i++) {
                int o = 0;
                int n = 0;
                try {
                    o = Integer.valueOf(oldVersionArr[i]);
                    n = Integer.valueOf(newVersionArr[i]);
                    Log.i(TAG, "old[" + i + "]:" + o + ", new[" + i + "]:" + n);
                } catch (Exception e) {
                    // If either segment is not a whole number, both count as 0. The pair is then
                    // equal and the scan moves on.
                    o = 0;
                    n = 0;
                }

                if (n > o) {
                    return true;
                } else if (n < o) {
                    return false;
                }
            }

            // When all shared segments match, a longer new version wins, so 1.2 against 1.2.1 and
            // 1.0 against 1.0.0 both return true. Equal lengths give false.
            if (canUpdate == false && newVersionLen > oldVersionLen) {
                canUpdate = true;
            }
        }

        return canUpdate;
    }
}
