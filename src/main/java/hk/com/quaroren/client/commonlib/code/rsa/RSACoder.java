/*
 * Generates 1024-bit RSA key pairs, exports them as Base64 text, and decrypts Base64 cipher text
 * with a private key in that text form. initKey returns a map holding the key objects, and
 * getPublicKey and getPrivateKey read from that map. decryptByPrivateKey accepts the string that
 * getPrivateKey produces.
 */
package hk.com.quaroren.client.commonlib.code.rsa;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA key pair generation and RSA/ECB/PKCS1Padding encryption. Keys travel as standard Base64
 * (no line breaks) of their X.509 (public) / PKCS#8 (private) encodings, cipher text as Base64 too.
 */
public class RSACoder {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * These two map keys tie initKey to the getters. A map built any other way gives a
     * NullPointerException in the getters.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    private static final int KEY_SIZE = 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        // Capacity 2 fits the two entries.
        Map<String, Object> keyMap = new HashMap<>(2);
        keyMap.put(PUBLIC_KEY, keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        // getEncoded on a Java RSA public key yields its X.509 form.
        return encodeBase64(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        return encodeBase64(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
    }

    /**
     * @param data Base64 cipher text
     * @param key  Base64 PKCS#8 private key
     * @return the UTF-8 plain text
     */
    public static String decryptByPrivateKey(String data, String key) throws Exception {
        // PKCS8EncodedKeySpec matches what getEncoded returns for a Java RSA private key, so
        // getPrivateKey output can be passed in unchanged.
        PrivateKey privateKey = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePrivate(new PKCS8EncodedKeySpec(decodeBase64(key)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // With a 1024-bit key, the cipher text must decode to one 128-byte block, and PKCS#1
        // padding leaves room for at most 117 plain-text bytes.
        return new String(cipher.doFinal(decodeBase64(data)), UTF8);
    }

    private static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String text) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
