package hk.com.quaroren.client.business;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's temporary image files on external storage
 * (Android/data/hk.com.quaroren.client/cache/images), their total size and clearing them.
 */
public class SaveFile2SdcardUtil {

    private static final String TAG = SaveFile2SdcardUtil.class.getSimpleName();

    private static final String ROOT_DIR = "Android/data/hk.com.quaroren.client/cache/images";
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
    }

    /**
     * Creates the directory when missing and returns its path (without trailing slash).
     */
    public static String getSaveFileRootDirectory() {
        File dir = getRootDir();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "mkdir failed: " + dir.getPath());
        }
        return dir.getPath();
    }

    public static long getAllFilesSize() {
        return sizeOf(getRootDir());
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * "#.00" plus a 1024-based unit, e.g. "1.50 KB"; zero gives ".00 B".
     */
    public static String getReadableFilesize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.00").format(value) + " " + UNITS[unit];
    }

    /**
     * Deletes everything inside the directory; true when nothing is left.
     */
    public static boolean deleteDir() {
        File[] children = getRootDir().listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                ok &= delete(child);
            }
        }
        return ok;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
