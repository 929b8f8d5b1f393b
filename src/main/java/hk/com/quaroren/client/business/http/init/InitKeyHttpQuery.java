/*
 * Generates a local RSA key pair, posts the public key to the init-key endpoint and, on success,
 * uses the private key to decrypt a DES key and a numeric sequence from the reply, then stores
 * both through ProtocalUtil. Keys are built first, and if either comes out blank the caller gets a
 * local error and no request is sent. The private key never leaves this method: only the anonymous
 * BaseHttpQueryCallback holds it. Each response the inner callback handles ends in one
 * handleSimpleHttpQueryResult call on the caller's callback.
 */
package hk.com.quaroren.client.business.http.init;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.ResponseInitKeyModel;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.code.rsa.RSACoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化通信密钥
 */
public class InitKeyHttpQuery extends BaseHttpQuery {
    private static final String TAG = InitKeyHttpQuery.class.getSimpleName();
    // 构造器
    public InitKeyHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * A null callback makes the method return at once, so no keys are generated and no request is
     * sent.
     */
    public void request(final SimpleHttpQueryCallback callback) {
        if (callback == null) {
            return;
        }
        // Both keys start empty, so an exception from RSACoder leaves them blank and the
        // local-error branch below reports it.
        String publicKey = "";
        String privateKey = "";
        try {
            // 初始化密钥
            Map<String, Object> keyMap = RSACoder.initKey();
            publicKey = RSACoder.getPublicKey(keyMap);
            privateKey = RSACoder.getPrivateKey(keyMap);
        } catch (Exception e) {
            Log.e(TAG, "create rsa key exception: ",  e);
        }
        if(StringUtil.isBlank(publicKey) || StringUtil.isBlank(privateKey)) {
            // 本地生成密钥失败
            callback.handleSimpleHttpQueryResult(
                    ErrorCodeConstant.ERR_CODE_INIT_RSA_KEY_ERROER,
                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_INIT_RSA_KEY_ERROER));
            return;
        }

        // Copied into a final local so the anonymous callback can capture the private key it needs
        // to decrypt the reply.
        final String finalPrivateKey = privateKey;
        // 处理结果
        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                // A non-zero code comes from the transport layer and is passed on unchanged; only
                // code 0 has a body worth parsing.
                if (resultCode != 0) {
                    // 调用方回调
                    callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                } else {
                    // 服务端返回异常
                    int finalResultCode = ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER;
                    // The JSON error code and its message are set first, so they reach the caller
                    // when parsing yields null or any step in the try block throws.
                    String finalResultMsg = ErrorCodeConstant.MAP_ERROR_CODE.get(finalResultCode);
                    try {
                        ResponseInitKeyModel returnObj = JSON.parseObject(responseString, ResponseInitKeyModel.class);
                        if (returnObj != null) {
                            if (returnObj.getResultCode() == 0){
                                // 初始化成功时保存
                                String encryptedKey = returnObj.getData().getEncryptedKey();
                                String encryptedSequece = returnObj.getData().getEncryptedSequence();

                                // Both values arrive encrypted for the public key sent earlier, so
                                // only the private key from this call can decrypt them; a failure
                                // here or in Long.valueOf skips the save and leaves the preset
                                // JSON error.
                                String desKey = RSACoder.decryptByPrivateKey(encryptedKey, finalPrivateKey);
                                String sequence = RSACoder.decryptByPrivateKey(encryptedSequece, finalPrivateKey);
                                long lSequence =  Long.valueOf(sequence);
                                ProtocalUtil.saveDesKeyAndSequence(mCtx, desKey, lSequence);
                            }
                            // Taken from the parsed body whether or not it is 0, so a server-side
                            // failure code and message reach the caller as sent.
                            finalResultCode = returnObj.getResultCode();
                            finalResultMsg = returnObj.getReturnMessage();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + responseString + "] exception: ",  e);
                    }
                    // 调用方回调
                    callback.handleSimpleHttpQueryResult(finalResultCode, finalResultMsg);
                }
            }
        };

        // 请求数据
        Map<String, String> paramsMap = new HashMap<>(0);
        paramsMap.put("publicKey", publicKey);

        // Only the public key goes into the form; the private key stays in this process.
        super.requestByPost(CfgConstant.REQUEST_URL_INIT_KEY, 1, paramsMap, superCallback);
    }
}
