/*
 * Wraps the server's receiver-address endpoints: list, fetch one, add, update, delete and set
 * default. Each public method does nothing at all when its callback is null. Otherwise it builds a
 * form-parameter map and an inner BaseHttpQueryCallback, then hands both to the inherited
 * requestByGet or requestByPost. When the base layer reports result code 0, the inner callback
 * parses the raw body with fastjson into a response model and passes that model's own code,
 * message and (where typed) data to the caller's callback. Any other result code, or a body that
 * fails to parse, reaches the caller as an error with null data.
 */
package hk.com.quaroren.client.business.http.address;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.Receiver;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseReceiverData;
import hk.com.quaroren.client.business.model.ResponseReceiverListData;

import java.util.HashMap;
import java.util.Map;

public class AddressHttpQuery extends BaseLoginedHttpQuery {

    /**
     * Log tag used only for the parse-failure log lines below.
     */
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    /**
     * The context is handed unchanged to BaseLoginedHttpQuery, which performs the requests.
     */
    public AddressHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * Fetches the receiver list with no parameters; the caller gets a list of Receiver, or null
     * when the request or parsing fails.
     */
    public void requestAddressList(final BaseListHttpQueryCallback<Receiver> callback) {
        if (null != callback) {
            // Capacity 0 because this endpoint sends no parameters; the map still goes to
            // requestByGet, which takes one.
            Map<String, String> paramsMap = new HashMap<>(0);
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // A non-zero code from the base layer means the request itself did not
                    // succeed, so the body is not parsed and the code and message are forwarded as
                    // they are.
                    if (0 != resultCode) {
                        callback.handleBaseListHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseReceiverListData returnObj = null;
                        // Parse errors are caught and only logged, which leaves returnObj null so
                        // the fallback branch below reports them.
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseReceiverListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        // A parsed body carries its own result code, so the caller can still get a
                        // non-zero code here even though the transport reported 0.
                        if (null != returnObj) {
                            callback.handleBaseListHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // Null returnObj covers both a thrown parse exception and a parse that
                            // yields nothing; both become the JSON error code with its message
                            // looked up in MAP_ERROR_CODE.
                            callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            // The request is sent only after the callback is built, and the result arrives through
            // superCallback rather than a return value.
            super.requestByGet(CfgConstant.REQUEST_URL_GET_RECEIVER_LIST, 1, paramsMap, superCallback);
        }
    }

    /**
     * Fetches a single receiver by id. The id is sent as its decimal string, so for example 42
     * becomes "42". The parsed ResponseReceiverData supplies the Receiver passed to the callback.
     */
    public void requestGetOneAddress(final long addressId, final BaseObjectHttpQueryCallback<Receiver> callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            paramsMap.put("id", String.valueOf(addressId));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // Same error split as the list request: base-layer failures skip parsing, and
                    // parsing failures map to the JSON error code.
                    if (0 != resultCode) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseReceiverData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseReceiverData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if (null != returnObj) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_GET_RECEIVER, 1, paramsMap, superCallback);
        }
    }

    /**
     * Creates a receiver on the server; the callback gets the Receiver object from the response
     * data, not the one passed in.
     */
    public void requestAddAddress(final Receiver receiver, final BaseObjectHttpQueryCallback<Receiver> callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            // The whole Receiver is serialized by fastjson into one JSON string and sent as the
            // single "receiver" form field.
            paramsMap.put("receiver", JSON.toJSONString(receiver));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (0 != resultCode) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseReceiverData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseReceiverData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if (null != returnObj) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            // Sent by POST, unlike the two fetch requests above, which use GET.
            super.requestByPost(CfgConstant.REQUEST_URL_ADD_RECEIVER, 1, paramsMap, superCallback);
        }
    }

    /**
     * Updates a receiver and reports only a code and message. The response is parsed as
     * ResponseBaseModel because no data is read back.
     */
    public void requestUpdAddress(final Receiver receiver, final SimpleHttpQueryCallback callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            // Same one-field JSON encoding as the add request, so the body shape for add and
            // update is identical apart from the URL.
            paramsMap.put("receiver", JSON.toJSONString(receiver));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (0 != resultCode) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    } else {
                        // Only getResultCode and getReturnMessage are read from this model.
                        ResponseBaseModel returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if (null != returnObj) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                        } else {
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };
            // POST to the modify endpoint; the outcome arrives via handleSimpleHttpQueryResult.
            super.requestByPost(CfgConstant.REQUEST_URL_MODIFY_RECEIVER, 1, paramsMap, superCallback);
        }
    }

    /**
     * Deletes the receiver with the given id; the id travels as the "id" form field, like the
     * fetch-one request.
     */
    public void requestDelAddress(final long addressId, final SimpleHttpQueryCallback callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            paramsMap.put("id", String.valueOf(addressId));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (0 != resultCode) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    } else {
                        ResponseBaseModel returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if (null != returnObj) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                        } else {
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };
            super.requestByPost(CfgConstant.REQUEST_URL_DELETE_RECEIVER, 1, paramsMap, superCallback);
        }
    }

    /**
     * Marks the receiver with the given id as the default, using the same "id" parameter and
     * code-and-message reporting as the delete request.
     */
    public void requestSetDefaultAddress(final long addressId, final SimpleHttpQueryCallback callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            paramsMap.put("id", String.valueOf(addressId));
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (0 != resultCode) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    } else {
                        ResponseBaseModel returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        if (null != returnObj) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                        } else {
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };
            // Only the URL differs from the delete request.
            super.requestByPost(CfgConstant.REQUEST_URL_SET_DEFAULT_RECEIVER, 1, paramsMap, superCallback);
        }
    }
}
