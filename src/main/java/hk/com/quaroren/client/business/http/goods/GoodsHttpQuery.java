/*
 * Requests one goods item's detail and hands the parsed Goods to a caller callback.
 * requestGetGoodsDetail puts the id and a view-count flag into a parameter map and sends a GET
 * through the inherited requestByGet from BaseHttpQuery. On code 0 it parses ResponseGoodsInfo; on
 * any other outcome it passes an error code with null data.
 */
package hk.com.quaroren.client.business.http.goods;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.ResponseGoodsInfo;

import java.util.HashMap;
import java.util.Map;

public class GoodsHttpQuery extends BaseHttpQuery {

    private static final String TAG = GoodsHttpQuery.class.getSimpleName();

    public GoodsHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * Nothing is sent when the callback is null. incrViewNumber becomes the string "1" or "0", so
     * a call with (7, true) sends goodsId "7" and incrViewNumber "1".
     */
    public void requestGetGoodsDetail(long goodsId, boolean incrViewNumber, final BaseObjectHttpQueryCallback<Goods> callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            paramsMap.put("goodsId", "" + goodsId);
            paramsMap.put("incrViewNumber", incrViewNumber ? "1" : "0");
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // Base-layer failures are forwarded as they are, with null data and no
                    // parsing.
                    if (0 != resultCode) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseGoodsInfo returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseGoodsInfo.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        // The code and message come from the parsed body, so the caller must check
                        // them even when data is present.
                        if (null != returnObj) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // Covers a thrown parse exception as well as a null parse result.
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };
            // The URL is built here from API_SERVER_PREFIX plus a fixed path, not taken from a
            // single CfgConstant URL like the other queries.
            super.requestByGet(CfgConstant.API_SERVER_PREFIX + "/1/goods/detail.do", 1, paramsMap, superCallback);
        }
    }
}
