package vn.tungdx.mediapicker;

import android.net.Uri;

/**
 * Stand-in for MediaPicker (vn.tungdx.mediapicker), which has no Maven coordinates (its docs say to
 * copy the library module into the project): one picked file.
 */
public class MediaItem {
    private final Uri uriOrigin;

    public MediaItem(Uri uriOrigin) {
        this.uriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }
}
