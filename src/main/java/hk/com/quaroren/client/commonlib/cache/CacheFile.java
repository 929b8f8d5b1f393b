/*
 * Stores a Serializable object under a key as a file in files/cache, reads it back, or deletes it.
 * The key is used directly as the file name. All three public methods are static synchronized, so
 * in this process a read never overlaps a write of the same file.
 */
package hk.com.quaroren.client.commonlib.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import hk.com.quaroren.client.commonlib.IOUtil;

/**
 * Java-serialized objects, one file per key, in the app's files/cache directory.
 */
public class CacheFile {

    private static final String TAG = CacheFile.class.getSimpleName();

    private static File getCacheFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "cache");
        // The result of mkdirs is not checked. If the directory is missing, the later stream open
        // throws instead.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static synchronized Object readObject(Context context, String key)
            throws IOException, ClassNotFoundException {
        File file = getCacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        // Opened before try so a missing-file error is thrown before any cleanup is needed.
        FileInputStream fis = new FileInputStream(file);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(fis);
            return in.readObject();
        } finally {
            IOUtil.closeQuietly(in);
            // fis is also closed here for the case where the ObjectInputStream constructor threw
            // on a bad header and in stayed null.
            IOUtil.closeQuietly(fis);
        }
    }

    public static synchronized boolean saveObject(Context context, Object obj, String key) {
        ObjectOutputStream out = null;
        try {
            // Opening a FileOutputStream truncates any earlier file under the same key.
            out = new ObjectOutputStream(new FileOutputStream(getCacheFile(context, key)));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (IOException e) {
            // Any write failure, including NotSerializableException for a non-Serializable object,
            // is logged and returned as false instead of thrown.
            Log.e(TAG, "save object to " + key + " failed", e);
            return false;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    public static synchronized boolean removeObject(Context context, String key) {
        File file = getCacheFile(context, key);
        // Gives true when nothing was stored, so false only means an existing file could not be
        // deleted.
        return !file.exists() || file.delete();
    }
}
