/*
 * Fetches a Qiniu upload token with a POST that has no parameters, and stores it through
 * ProtocalUtil.saveUploadToken when the server reports result code 0. The caller's
 * SimpleHttpQueryCallback receives one of three things: the transport error, the server's own code
 * and message, or the JSON error code when the body cannot be parsed.
 */
package hk.com.quaroren.client.business.http.init;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.ResponseInitUploadTokenModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取七牛上传凭证
 */
public class InitQiniuUploadTokenHttpQuery extends BaseHttpQuery {
    private static final String TAG = InitQiniuUploadTokenHttpQuery.class.getSimpleName();
    // 构造器
    public InitQiniuUploadTokenHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * Without a callback nothing is requested, because the result would have nowhere to go.
     */
    public void request(final SimpleHttpQueryCallback callback) {
        if (callback == null) {
            return;
        }

        // 处理结果
        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                if (resultCode != 0) {
                    // 调用方回调
                    callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                } else {
                    // 服务端返回异常
                    int finalResultCode = ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER;
                    // Set to the JSON error first, so a null parse result or a thrown exception
                    // still gives the caller a definite code and message.
                    String finalResultMsg = ErrorCodeConstant.MAP_ERROR_CODE.get(finalResultCode);
                    try {
                        ResponseInitUploadTokenModel returnObj = JSON.parseObject(responseString, ResponseInitUploadTokenModel.class);
                        if (returnObj != null) {
                            if (returnObj.getResultCode() == 0){
                                // 获取成功时保存
                                String uploadToken = returnObj.getData();
                                // The token is saved before the caller's callback runs, so a
                                // success handler runs after the token is stored.
                                ProtocalUtil.saveUploadToken(mCtx, uploadToken);
                            }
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

        // The request carries no parameters; the map is empty but not null.
        super.requestByPost(CfgConstant.REQUEST_URL_INIT_QINIU_UPLOAD_TOKEN, 1, paramsMap, superCallback);
    }
}
