package vn.tungdx.mediapicker.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for MediaPicker (vn.tungdx.mediapicker), which has no Maven coordinates (its docs say to
 * copy the library module into the project): the file path behind a picked video's uri.
 */
public class MediaUtils {
    /** The readable file behind a file: or content: uri, or null. */
    public static String getRealVideoPathFromURI(ContentResolver resolver, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Video.Media.DATA};
            try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    path = column >= 0 ? cursor.getString(column) : null;
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return path != null && new File(path).canRead() ? path : null;
    }
}
