/*
 * Keeps the API session state, a DES key and a call sequence counter, in PreferenceUtil along with
 * the upload token and image URL prefix. It also wraps DesUtil so that encryption uses the stored
 * key. encryptData and decryptData read whatever key was last saved by saveDesKeyAndSequence,
 * fresh on every call.
 */
package hk.com.quaroren.client.business;

import android.content.Context;
import android.util.Log;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.code.des.DesUtil;

public class ProtocalUtil {

    private static final String TAG = ProtocalUtil.class.getSimpleName();

    public static void saveDesKeyAndSequence(Context ctx, String desKey, long sequence) {
        PreferenceUtil.setStringValue(ctx, PreferenceUtil.KEY_API_DES_KEY, desKey);
        PreferenceUtil.setLongValue(ctx, PreferenceUtil.KEY_API_SEQUENCE, sequence);
    }

    public static String getDesKey(Context ctx) {
        return PreferenceUtil.getStringValue(ctx, PreferenceUtil.KEY_API_DES_KEY, "");
    }

    /**
     * Increments before storing. A stored 41 returns and saves 42, and a first call with nothing
     * stored returns 1.
     */
    public static long getSequenceAndIncrease(Context ctx) {
        long seq = PreferenceUtil.getLongValue(ctx, PreferenceUtil.KEY_API_SEQUENCE, 0);
        ++seq;
        PreferenceUtil.setLongValue(ctx, PreferenceUtil.KEY_API_SEQUENCE, seq);

        return seq;
    }

    /**
     * Any exception is logged and becomes an empty string, so callers can detect a failure only as
     * empty output.
     */
    public static String encryptData(Context ctx, String originalData) {
        String desKey = getDesKey(ctx);
        String encryptedData = "";
        try {
            encryptedData = DesUtil.encode(desKey, originalData);
        }
        catch (Exception e) {
            Log.e(TAG, "des encrypt exception: ", e);
        }

        return encryptedData;
    }

    /**
     * Same failure rule as encryptData: any exception is logged and yields an empty string.
     */
    public static String decryptData(Context ctx, String encryptedData) {
        String desKey = getDesKey(ctx);
        String originalData = "";
        try {
            originalData = DesUtil.decodeValue(desKey, encryptedData);
        }
        catch (Exception e) {
            Log.e(TAG, "des decrypt[" + encryptedData + "] exception: ", e);
        }

        return originalData;
    }

    public static void saveUploadToken(Context ctx, String uploadToken) {
        PreferenceUtil.setStringValue(ctx, PreferenceUtil.KEY_QINIU_UPLOAD_TOKEN, uploadToken);
    }

    public static String getUploadToken(Context ctx) {
        return PreferenceUtil.getStringValue(ctx, PreferenceUtil.KEY_QINIU_UPLOAD_TOKEN, "");
    }

    public static void saveUploadImgUrlPrefix(Context ctx, String uploadImgUrlPrefix) {
        PreferenceUtil.setStringValue(ctx, PreferenceUtil.KEY_UPLOAD_IMG_URL_PREFIX, uploadImgUrlPrefix);
    }

    public static String getUploadImgUrlPrefix(Context ctx) {
        String uploadImgUrlPrefix = PreferenceUtil.getStringValue(ctx, PreferenceUtil.KEY_UPLOAD_IMG_URL_PREFIX, "");
        // Falls back to the built-in CfgConstant prefix whenever StringUtil.isNotBlank rejects the
        // saved value.
        if (!StringUtil.isNotBlank(uploadImgUrlPrefix)) {
            //使用默认的URL前缀
            uploadImgUrlPrefix = CfgConstant.UPLOAD_IMG_URL_PREFIX;
        }
        return uploadImgUrlPrefix;
    }
}
