/*
 * Saves a piece of feedback text: the content is wrapped in a Feedback, serialized to JSON and
 * posted as the single parameter named feedback through the logged-in base query. If the transport
 * code is nonzero, the SimpleHttpQueryCallback gets that code and message. Otherwise it gets the
 * parsed ResponseBaseModel's code and message, or the JSON error code with its mapped message when
 * the body cannot be parsed.
 */
package hk.com.quaroren.client.business.http.mine;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.Feedback;
import hk.com.quaroren.client.business.model.ResponseBaseModel;

import java.util.HashMap;
import java.util.Map;

public class FeedbackHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = FeedbackHttpQuery.class.getSimpleName();

    public FeedbackHttpQuery(final Context ctx) {
        super(ctx);
    }

    public void requestSaveFeedback(final String content, final SimpleHttpQueryCallback callback) {
        // Without a callback the request is skipped entirely.
        if(callback != null) {
            String requestUrl = CfgConstant.REQUEST_URL_ADD_FEEDBACK;
            Map<String, String> paramsMap = new HashMap<>(0);
            paramsMap.put("feedback", JSON.toJSONString(new Feedback(content)));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // Any nonzero code is forwarded without looking at the response string.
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
                        // The server's own result code is forwarded, so a zero transport code can
                        // still end in a nonzero code from the body.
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
            super.requestByPost(requestUrl, 1, paramsMap, superCallback);
        }
    }
}
