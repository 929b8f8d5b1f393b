/*
 * Checks for an app upgrade with a parameterless GET and delivers the parsed
 * ChkUpgradeResponseData to a callback. The wrapper callback forwards a non-zero request-layer
 * code unchanged with null data. Otherwise it parses the body with fastjson and reports either the
 * server's code, message and data, or a JSON error code with its mapped message.
 */
package hk.com.quaroren.client.business.http.upgrade;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.ChkUpgradeResponseData;
import hk.com.quaroren.client.business.model.ResponseChkUpgradeModel;

import java.util.HashMap;
import java.util.Map;

public class ChkUpgradeHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ChkUpgradeHttpQuery.class.getSimpleName();

    public ChkUpgradeHttpQuery(Context c) {
        super(c);
    }

    /**
     * 检测升级
     * @param callback 请求结果回调器
     */
    public void request(final BaseHttpQuery.BaseObjectHttpQueryCallback<ChkUpgradeResponseData> callback) {
        // Nothing is sent when callback is null, since there is no one to receive the result.
        if (callback != null) {
            // The map stays empty but is still passed, so requestByGet gets a map rather than
            // null.
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseChkUpgradeModel returnObj = null;
                        try {
                            // Exceptions are logged together with the raw body and then swallowed,
                            // leaving returnObj null.
                            returnObj = JSON.parseObject(responseString, ResponseChkUpgradeModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            // The server's own result code is forwarded, so it can be non-zero
                            // even though the request layer reported 0.
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // Covers a failed or null parse with the JSON error code and its
                            // message from MAP_ERROR_CODE.
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_CHK_UPGRADE, 1, paramsMap, superCallback);
        }
    }

}
