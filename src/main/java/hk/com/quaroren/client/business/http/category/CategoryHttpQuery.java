/*
 * Fetches the category page data from the server and delivers it to a caller callback.
 * requestCategoryPageData sends a parameterless GET through the inherited requestByGet. An inner
 * callback parses the body into ResponseCategoryPageData when the base layer reports code 0, and
 * reports the JSON error code if parsing fails.
 */
package hk.com.quaroren.client.business.http.category;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.goods.CategoryPage;
import hk.com.quaroren.client.business.model.goods.ResponseCategoryPageData;

import java.util.HashMap;
import java.util.Map;

public class CategoryHttpQuery extends BaseLoginedHttpQuery {

    /**
     * Used only to tag the log line written when the response cannot be parsed.
     */
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public CategoryHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * A null callback means no request is made. Otherwise the caller gets a CategoryPage, or null
     * together with an error code.
     */
    public void requestCategoryPageData(final BaseObjectHttpQueryCallback<CategoryPage> callback) {
        if (null != callback) {
            Map<String, String> paramsMap = new HashMap<>(0);
            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {

                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                    // A non-zero code from the base layer is forwarded unchanged with null data,
                    // and the body is not looked at.
                    if (0 != resultCode) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseCategoryPageData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseCategoryPageData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }
                        // The caller receives the code and message from the parsed body itself, so
                        // a server-side failure is still reported even after a successful
                        // transport.
                        if (null != returnObj) {
                            callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            // Reached when parsing threw or produced null; the message for the
                            // JSON error code is taken from MAP_ERROR_CODE.
                            callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                        }
                    }
                }
            };

            // The parameter map is empty but is still required by requestByGet.
            super.requestByGet(CfgConstant.REQUEST_URL_GET_CATEGORY_PAGE, 1, paramsMap, superCallback);
        }
    }
}
