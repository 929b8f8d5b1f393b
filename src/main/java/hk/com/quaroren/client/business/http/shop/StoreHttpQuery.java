/*
 * Fetches a shop's details and pages of its hot and recommended goods through callback-style GET
 * requests. Each method puts its arguments into a string parameter map and wraps the caller's
 * typed callback in a BaseHttpQueryCallback. It passes both to the inherited requestByGet. Each
 * time the wrapper runs, it parses the raw response string with fastjson and reports exactly one
 * outcome to the caller: the request-layer error, the server's own code and data, or a JSON error
 * code.
 */
package hk.com.quaroren.client.business.http.shop;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.ResponseGoodsListData;
import hk.com.quaroren.client.business.model.ResponseShopData;
import hk.com.quaroren.client.business.model.Shop;

import java.util.HashMap;
import java.util.Map;

public class StoreHttpQuery extends BaseHttpQuery {
    /**
     * Log tag for responses that fail to parse.
     */
    private static final String TAG = StoreHttpQuery.class.getSimpleName();

    public StoreHttpQuery(Context c) {
        super(c);
    }

    /**
     * 请求店铺详情
     *
     * @param shopId   店铺ID
     * @param callback 请求结果回调器
     */
    public void requestGetShopDetail(long shopId, final BaseObjectHttpQueryCallback<Shop> callback) {
        // With a null callback the method returns without sending any request, since there would
        // be nowhere to deliver the result.
        if (callback != null) {
            // Initial capacity 0 only sizes the map; it still grows to hold the shopId entry.
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("shopId", String.valueOf(shopId));

            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // A non-zero code here comes from the request layer before any body is parsed,
                    // so it is forwarded with null data.
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseShopData returnObj = null;
                        try {
                            // Parse failures are caught and logged rather than thrown, leaving
                            // returnObj null for the fallback below.
                            returnObj = JSON.parseObject(responseString, ResponseShopData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            // The code and message now come from the parsed body. A request-layer
                            // code of 0 can therefore still reach the caller as a non-zero server
                            // code.
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // Reached when parsing threw or produced null. The caller gets the
                            // JSON error code and its message looked up in MAP_ERROR_CODE.
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_GET_SHOP_DETAIL, 1, paramsMap, superCallback);
        }
    }

    /**
     * 获取店铺热卖商品列表
     *
     * @param shopId   店铺ID
     * @param pageNo   页码
     * @param callback 请求结果回调器
     */
    public void requestGetHotGoodsList(long shopId, int pageNo, final BaseListHttpQueryCallback<Goods> callback) {
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("shopId", String.valueOf(shopId));
            // pageNo is sent as given with no range check; for example, page 2 becomes the string
            // "2".
            paramsMap.put("pageNo", String.valueOf(pageNo));

            // Same parse-and-forward flow as requestGetShopDetail, but the body is read as
            // ResponseGoodsListData and its list data goes to the list callback.
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseListHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseGoodsListData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseGoodsListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleBaseListHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_GET_SHOP_GOODS_HOT, 1, paramsMap, superCallback);
        }
    }

    /**
     * 获取店铺推荐商品列表
     *
     * @param shopId   店铺ID
     * @param pageNo   页码
     * @param callback 请求结果回调器
     */
    public void requestGetRecommendGoodsList(long shopId, int pageNo, final BaseListHttpQueryCallback<Goods> callback) {
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("shopId", String.valueOf(shopId));
            paramsMap.put("pageNo", String.valueOf(pageNo));

            // This wrapper repeats the hot-goods logic line for line, so a change to one parsing
            // flow has to be copied to the other two to keep results consistent.
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseListHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseGoodsListData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseGoodsListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleBaseListHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            // Only this URL separates recommended goods from hot goods; the parameters and parsing
            // are identical.
            super.requestByGet(CfgConstant.REQUEST_URL_GET_SHOP_GOODS_RECOMMEND, 1, paramsMap, superCallback);
        }
    }

}
