/*
 * Sends a logout request by GET through the logged-in base query with an empty parameter map and
 * reduces the outcome to a result code and message for a SimpleHttpQueryCallback. A nonzero
 * transport result is passed on unchanged. A zero result has its body parsed as a
 * ResponseBaseModel, whose own code and message are forwarded, and a body that fails to parse is
 * reported as the JSON error code with its message from the error map.
 */
package hk.com.quaroren.client.business.http.logout;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.ResponseBaseModel;

import java.util.HashMap;
import java.util.Map;

public class LogoutHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = LogoutHttpQuery.class.getSimpleName();

    public LogoutHttpQuery(final Context ctx) {
        super(ctx);
    }

    public void request(final SimpleHttpQueryCallback callback) {
        // With a null callback nothing is sent at all, since no one could receive the result.
        if(callback != null) {
            String requestUrl = CfgConstant.REQUEST_URL_LOGOUT;
            Map<String, String> paramsMap = new HashMap<>(0);
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // Zero is the only value treated as a delivered response; any other code skips
                    // parsing.
                    if(resultCode != 0) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    }
                    else {
                        ResponseBaseModel returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if(returnObj != null) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                        }
                        else {
                            // response could not be parsed
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };
            super.requestByGet(requestUrl, 1, paramsMap, superCallback);
        }
    }
}
