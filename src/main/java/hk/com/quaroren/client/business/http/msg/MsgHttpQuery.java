/*
 * Fetches announcement and message data for a logged-in user. Each public method builds a string
 * parameter map, wraps the caller's typed callback in a BaseHttpQueryCallback adapter, and issues
 * a GET through the inherited requestByGet. The adapter turns the raw response string into a typed
 * model with fastjson. Each time it runs, it calls the caller's callback once, with one of three
 * results: the transport error, the server's own result code and data, or a JSON-parse error code.
 * Both methods do nothing when the callback is null.
 */
package hk.com.quaroren.client.business.http.msg;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.MsgInfo;
import hk.com.quaroren.client.business.model.ResponseAnnouncementData;
import hk.com.quaroren.client.business.model.ResponseAnnouncementListData;

import java.util.HashMap;
import java.util.Map;

public class MsgHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public MsgHttpQuery(Context context) {
        super(context);
    }

    /**
     * 请求公告、消息列表
     */
    public void requestMsgList(int pageNo, int msgType, final BaseHttpQuery.BaseListHttpQueryCallback<MsgInfo> callback) {
        // The whole request is skipped when callback is null, because every outcome is delivered
        // only through it; a caller passing null gets neither a request nor a result.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            // Both values are sent as decimal strings and are not checked, so a pageNo of 0 or a
            // negative msgType reaches the server unchanged.
            paramsMap.put("msgType", String.valueOf(msgType));
            paramsMap.put("pageNo", String.valueOf(pageNo));

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    // A nonzero resultCode from the base query layer is forwarded as-is with a
                    // null list, and responseString is not looked at.
                    if (resultCode != 0) {
                        callback.handleBaseListHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseAnnouncementListData returnObj = null;
                        // Malformed text makes parsing throw; the exception is logged with the raw
                        // body and returnObj stays null, which selects the JSON-error branch
                        // below.
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseAnnouncementListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            // After a successful parse, the server's own resultCode and
                            // returnMessage are handed on, so the callback can still receive a
                            // nonzero code here, together with whatever data the body carried.
                            callback.handleBaseListHttpQueryResult(returnObj.getResultCode(),
                                    returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // The message is looked up in MAP_ERROR_CODE under the same code, so
                            // the caller gets a matching code/message pair for a parse failure.
                            callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                    null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_GET_ANNOUNCEMENT_LIST, 1, paramsMap, superCallback);
        }
    }

    /**
     * 请求公告或消息详情
     */
    public void requestMsgDetail(long msgId, final BaseHttpQuery.BaseObjectHttpQueryCallback<MsgInfo> callback) {
        // Same flow as requestMsgList, but for a single item keyed by msgId and delivered through
        // an object callback rather than a list callback.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("msgId", String.valueOf(msgId));

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseAnnouncementData returnObj = null;
                        try {
                            // The body is mapped to ResponseAnnouncementData, whose getData()
                            // supplies the single MsgInfo passed on below.
                            returnObj = JSON.parseObject(responseString, ResponseAnnouncementData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(),
                                    returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                    null);
                        }
                    }
                }
            };

            // The adapter built above is the only path by which the detail response reaches the
            // caller's callback.
            super.requestByGet(CfgConstant.REQUEST_URL_GET_ANNOUNCEMENT, 1, paramsMap, superCallback);
        }
    }


}
