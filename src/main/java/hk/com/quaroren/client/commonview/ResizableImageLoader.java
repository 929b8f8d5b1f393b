/*
 * Displays images through Universal Image Loader. URLs on Qiniu storage (an http or https scheme
 * with ".clouddn.com/") are first rewritten so the server returns a scaled WebP image. Width
 * arguments are either a pixel count or one of three negative presets, which resizeQiniuUrl maps
 * to fixed widths.
 */
package hk.com.quaroren.client.commonview;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ResizableImageLoader {

    // that's 640 wide
    public static final int FULL_SIZE = -1;

    // that's 320 wide
    public static final int HALF_SIZE = -2;

    // that's 220 wide
    public static final int SMALL_SIZE = -3;

    private static boolean isQiniuUrl(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://")) && uri.contains(".clouddn.com/");
    }

    public static String resizeQiniuUrl(String uri, int width, int height, int mode) {
        if (width == FULL_SIZE) {
            width = 640;
        } else if (width == HALF_SIZE) {
            width = 320;
        } else if (width == SMALL_SIZE) {
            width = 220;
        }

        if (width > 0 && isQiniuUrl(uri)) {
            int index = uri.lastIndexOf('?');
            uri = new StringBuilder().append((index > 0 ? uri.substring(0, index) : uri)).append("?imageView2/").append(mode).append("/w/").append(width).append((height > 0 ? "/h/" + height : "")).append("/format/webp").toString();
        }
        return uri;
    }

    /**
     * Width-only form used by every display overload: a height of -1 leaves out the /h/ part, and
     * mode 2 is used.
     */
    private static String resizeQiniuUrl(String uri, int width) {
        return resizeQiniuUrl(uri, width, -1, 2);
    }

    public static void display(int width, String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(resizeQiniuUrl(uri, width), imageView);
    }

    public static void display(int width, String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(resizeQiniuUrl(uri, width), imageView, options);
    }

    public static void display(int width, String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(resizeQiniuUrl(uri, width), imageView, options, listener);
    }
}
