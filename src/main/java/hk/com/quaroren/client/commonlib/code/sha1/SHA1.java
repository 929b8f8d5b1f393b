/*
 * Streams a file through SHA-1 in 8 KB chunks, then writes the 20-byte digest as 40 lower-case hex
 * characters.
 */
package hk.com.quaroren.client.commonlib.code.sha1;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import hk.com.quaroren.client.commonlib.IOUtil;

/**
 * SHA-1 digest of a file's content.
 */
public class SHA1 {

    /**
     * @return lower-case hex SHA-1 of the content of the file at filePath
     */
    public static String fileContentToSHA(String filePath) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            // Closed in finally so a read error still releases the file. The IOException then
            // propagates to the caller.
            IOUtil.closeQuietly(in);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0–255, so byte -1 prints "ff". %02x pads small
            // values, so 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
