/*
 * Sends one paged shop search by GET and reports the result through the caller's callback. The
 * parameter map carries the search key and the page number. When a sort item is given, it also
 * carries that item's sort key, order field and order direction. The raw response is then handled
 * three ways. A non-zero transport code is forwarded with null data. A parsed body is forwarded
 * with its own code, message and payload. A parse failure becomes the JSON-error code with null
 * data. With a null callback nothing is sent.
 */
package hk.com.quaroren.client.business.http.search;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.activity.search.model.ShopSortItem;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.ResponseSearchShop;
import hk.com.quaroren.client.business.model.ResponseShopList;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 商铺搜索
 */
public class SearchStoreHttpQuery extends BaseHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public SearchStoreHttpQuery(Context context) {
        super(context);
    }

    public void requestSearchShop(int pageNo,
                                  String searchKey,
                                  ShopSortItem ShopSortItemSelected,
                                  final BaseObjectHttpQueryCallback<ResponseSearchShop> callback) {
        if (callback == null) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>(0);
        paramsMap.put("key", searchKey);
        // When no sort item is selected, the sort fields are omitted rather than sent as empty
        // values.
        if (ShopSortItemSelected != null) {
            paramsMap.put("sortKey", ShopSortItemSelected.getSortKey());
            paramsMap.put("orderField", ShopSortItemSelected.getOrderField());
            paramsMap.put("orderDir", ShopSortItemSelected.getOrderDir());
        }

        // A pageNo of 3 is sent as "3"; no bounds are checked here.
        paramsMap.put("pageNo", String.valueOf(pageNo));

        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String message, String result) {
                // Only transport code 0 continues to parsing; any other code is handed on with
                // null data.
                if (resultCode != 0) {
                    //request exception
                    callback.handleBaseObjectHttpQueryResult(resultCode, message, null);
                    return;
                }

                ResponseShopList returnObj = null;

                try {
                    //exec request sucess
                    returnObj = JSON.parseObject(result, ResponseShopList.class);

                } catch (Exception e) {
                    Log.e(TAG, "parse json [" + result + "] exception: ", e);
                }

                //handle error code & message
                if (null != returnObj) {
                    callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(),
                            returnObj.getReturnMessage(),
                            returnObj.getData());
                } else {
                    // Any parse exception or null parse result ends here, with the JSON-error code
                    // and its mapped message.
                    callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                }
            }
        };
        super.requestByGet(CfgConstant.REQUEST_URL_SEARCH_STORE_LIST, 1, paramsMap, superCallback);
    }
}
