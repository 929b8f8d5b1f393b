package hk.com.quaroren.client;

import android.os.Environment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * What a phone's storage holds before the app runs, as the host lays it out: two photos in Pictures (solid colours)
 * and one short video in Movies, for the app's pickers to offer.
 */
final class DeviceFiles {

    private DeviceFiles() {
    }

    static void put() throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        pictures.mkdirs();
        movies.mkdirs();
        photo(new File(pictures, "shop_front.jpg"), new Color(0xE0, 0x60, 0x30));
        photo(new File(pictures, "goods.jpg"), new Color(0x30, 0x80, 0xD0));
        video(new File(movies, "goods_clip.mp4"));
    }

    private static void photo(File file, Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    /** An MP4 file's header followed by 1.2 MB of media data: more than one slice for the app's uploader. */
    private static void video(File file) throws IOException {
        byte[] data = new byte[1200 * 1024];
        new Random(12).nextBytes(data);
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        System.arraycopy(ftyp, 0, data, 0, ftyp.length);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
