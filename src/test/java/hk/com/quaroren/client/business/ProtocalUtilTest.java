/*
 * Tests the client's two crypto paths. The first is the symmetric key and request sequence that
 * ProtocalUtil stores on the context and that encryptData and decryptData read back. The second is
 * an RSACoder key pair, checked against a ciphertext made by the JDK's own RSA cipher rather than
 * by RSACoder itself.
 */
package hk.com.quaroren.client.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import hk.com.quaroren.client.commonlib.code.rsa.RSACoder;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocalUtilTest {

    @Test
    public void encryptedDataDecryptsWithTheSavedKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        // An 8-character key, the same length the key exchange test expects to be stored, saved
        // with sequence 41.
        ProtocalUtil.saveDesKeyAndSequence(ctx, "k3y-0f-8", 41);

        // The mixed Latin and CJK text checks that non-ASCII characters survive encryption and
        // decryption.
        String cipher = ProtocalUtil.encryptData(ctx, "account_名字");

        assertNotEquals("", cipher);
        assertNotEquals("account_名字", cipher);
        assertEquals("account_名字", ProtocalUtil.decryptData(ctx, cipher));
        // After saving 41 and one encryption, the next call is expected to give 42.
        assertEquals(42, ProtocalUtil.getSequenceAndIncrease(ctx));
    }

    @Test
    public void privateKeyOfTheKeyExchangeReadsWhatItsPublicKeyEncrypted() throws Exception {
        // As InitKeyHttpQuery: a fresh pair, the public half sent, the reply read with the private half.
        Map<String, Object> keyMap = RSACoder.initKey();
        String publicKey = RSACoder.getPublicKey(keyMap);
        String privateKey = RSACoder.getPrivateKey(keyMap);

        // The server's side, with the JDK alone.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key string must be Base64 of an X.509 (SubjectPublicKeyInfo) encoding, or
        // generatePublic throws.
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        String encrypted = Base64.getEncoder().encodeToString(rsa.doFinal("12345".getBytes("UTF-8")));

        // decryptByPrivateKey takes the Base64 ciphertext and must undo PKCS#1 padding to return
        // the original digits.
        assertEquals("12345", RSACoder.decryptByPrivateKey(encrypted, privateKey));
    }
}
