package hk.com.quaroren.client.commonlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JPEG re-encoding helpers.
 */
public class ImageUtil {

    private static final int MAX_SIDE = 1920;

    /**
     * Decodes srcPath (downsampled so the longer side is at most 1920 px) and writes it to dstPath
     * as JPEG, lowering the quality until the result fits maxKb or the quality floor is reached.
     * srcPath may equal dstPath.
     */
    public static void compressImageTo(String srcPath, String dstPath, int maxKb) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + srcPath);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        do {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            quality -= 10;
        } while (bos.size() > maxKb * 1024L && quality > 0);
        bitmap.recycle();

        FileOutputStream out = new FileOutputStream(dstPath);
        try {
            bos.writeTo(out);
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    public static void saveBitmap2File(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            IOUtil.closeQuietly(out);
        }
    }
}
