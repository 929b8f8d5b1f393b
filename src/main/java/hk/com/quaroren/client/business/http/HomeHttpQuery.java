/*
 * Home page requests built on BaseHttpQuery, all sent with API version 1. The home page data and
 * the hot goods list use the AQuery callback path: the raw string is parsed into a response model
 * and its resultCode, message and data are forwarded to the caller's object or list callback. The
 * recommended shops use the Rx path and map the parsed response to its data. Only the hot goods
 * request adds a parameter of its own, the page number.
 */
package hk.com.quaroren.client.business.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.HomePageData;
import hk.com.quaroren.client.business.model.HomePageRecommendShops;
import hk.com.quaroren.client.business.model.ResponseGoodsListData;
import hk.com.quaroren.client.business.model.ResponseHomePageData;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class HomeHttpQuery extends BaseHttpQuery {

    private static final String TAG = HomeHttpQuery.class.getSimpleName();

    public HomeHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * Does nothing when callback is null. Unlike buildApiObjectHttpQueryCallback, the server's own
     * resultCode and message are forwarded, so a parsed body with a non-zero code reaches the
     * caller as that code with whatever data it holds.
     */
    public void requestGetHomePageData(final BaseObjectHttpQueryCallback<HomePageData> callback) {
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(
                        int resultCode, String resultMsg, String responseString) {
                    // Pre-check and transport errors arrive with a non-zero code and no body, so
                    // data is null.
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);

                    } else {
                        ResponseHomePageData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseHomePageData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // A body that does not parse is reported as ERR_CODE_PARAM_JSON_ERROER
                            // with null data.
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            super.requestByGet(CfgConstant.REQUEST_URL_GET_HOME_PAGE, 1, paramsMap, superCallback);
        }
    }

    /**
     * pageNo is sent as its decimal string, e.g. 2 becomes "2"; the result is handled as in
     * requestGetHomePageData, with getData() as the list.
     */
    public void requestHotGoodsList(int pageNo, final BaseListHttpQueryCallback<Goods> callback) {
        if (callback != null) {
            Log.d(TAG, "List hot goods, pageNo = " + pageNo);
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("pageNo", String.valueOf(pageNo));

            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(
                        int resultCode, String resultMsg, String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseListHttpQueryResult(
                                resultCode, resultMsg, null);
                    } else {
                        ResponseGoodsListData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseGoodsListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleBaseListHttpQueryResult(
                                    returnObj.getResultCode(),
                                    returnObj.getReturnMessage(),
                                    returnObj.getData());
                        } else {
                            callback.handleBaseListHttpQueryResult(
                                    ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                    null);
                        }
                    }
                }
            };

            super.requestByGet(
                    CfgConstant.REQUEST_URL_GET_HOME_GOODS_HOT,
                    1,
                    paramsMap,
                    superCallback);
        }
    }

    /**
     * Non-zero server codes never reach map, because handleOkHttpRequest already turns them into
     * ApiException; map only unwraps getData(), which may be null.
     */
    public Observable<HomePageRecommendShops> getRecommendShopList() {
        return this.okHttpGet(CfgConstant.REQUEST_URL_GET_RECOMMEND_SHOP, 1,
                null, HomePageRecommendShopsResponse.class)
                .map(new Func1<HomePageRecommendShopsResponse, HomePageRecommendShops>() {
                    @Override
                    public HomePageRecommendShops call(HomePageRecommendShopsResponse response) {
                        return response != null ? response.getData() : null;
                    }
                });
    }

    /**
     * Java has no class literal for GeneralResponseModel<HomePageRecommendShops>, so this empty
     * subclass fixes the type argument and supplies the Class token that okHttpGet passes to
     * fastjson.
     */
    public static class HomePageRecommendShopsResponse extends GeneralResponseModel<HomePageRecommendShops> {
    }
}
