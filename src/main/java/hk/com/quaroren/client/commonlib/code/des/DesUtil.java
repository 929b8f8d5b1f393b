/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode, building a fresh Cipher from the string
 * key on each call. encode and decodeValue reverse each other only when given the same key.
 */
package hk.com.quaroren.client.commonlib.code.des;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with the first 8 UTF-8 bytes of the key as both key and IV; cipher text is
 * standard Base64 without line breaks, plain text is UTF-8.
 */
public class DesUtil {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static Cipher initCipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(UTF8);
        // DESKeySpec takes the first 8 bytes and throws InvalidKeyException when the key has fewer
        // than 8 UTF-8 bytes.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        // copyOf cuts the key bytes to exactly the 8-byte block size that a DES IV needs.
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(keyBytes, 8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey, iv);
        return cipher;
    }

    public static String encode(String key, String data) throws Exception {
        // PKCS5 padding rounds up to whole 8-byte blocks. For example, 5 plain bytes become 8
        // cipher bytes and 12 Base64 characters, and 8 plain bytes become 16 bytes and 24
        // characters.
        byte[] encrypted = initCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decodeValue(String key, String data) throws Exception {
        // A wrong key or altered text generally fails the padding check in doFinal and throws
        // instead of returning text.
        byte[] decrypted = initCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(decrypted, UTF8);
    }
}
