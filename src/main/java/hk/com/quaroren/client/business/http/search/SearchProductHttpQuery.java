/*
 * Runs two GET searches, one for hot keywords of a given word type and one for a paged goods list,
 * and hands the results to caller callbacks. Each method builds a query-parameter map and wraps
 * the caller's callback in a BaseHttpQueryCallback that receives the raw response text. It passes
 * both to the inherited requestByGet. The wrapper has three outcomes. A non-zero transport code is
 * forwarded with null data. Text that parses is forwarded with the server's own result code,
 * message and payload. Unparseable text becomes the JSON-error code with its mapped message and
 * null data. A null callback makes either method return before any request is sent.
 */
package hk.com.quaroren.client.business.http.search;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.activity.search.model.GoodsSortItem;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.ResponseGoodsList;
import hk.com.quaroren.client.business.model.ResponseGoodsManage;
import hk.com.quaroren.client.business.model.ResponseSearchHotKeyListData;
import hk.com.quaroren.client.business.model.SearchWordType;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 商品搜索
 */
public class SearchProductHttpQuery extends BaseHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public SearchProductHttpQuery(Context context) {
        super(context);
    }

    /**
     * 热门搜索关键字列表
     */
    public void requestHotSearchKeyList(
            final SearchWordType searchWordType,
            final BaseListHttpQueryCallback<String> callback) {
        if (callback == null) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<String, String>(0);
        // searchWordType must not be null, or getCode throws before any request is made.
        paramsMap.put("type", String.valueOf(searchWordType.getCode()));

        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String message, String result) {
                // Zero is the only transport code taken as success; any other code goes to the
                // caller with its message, and the body is not parsed.
                if (resultCode != 0) {
                    //request exception
                    callback.handleBaseListHttpQueryResult(resultCode, message, null);
                    return;
                }

                ResponseSearchHotKeyListData returnObj = null;

                // A parse exception is logged together with the raw text and leaves returnObj
                // null, which the branch below turns into the JSON-error result.
                try {
                    //exec request sucess
                    returnObj = JSON.parseObject(result, ResponseSearchHotKeyListData.class);

                } catch (Exception e) {
                    Log.e(TAG, "parse json [" + result + "] exception: ", e);
                }

                //handle error code & message
                if (null != returnObj) {
                    // The server's resultCode is passed through unchanged, so a zero transport
                    // code does not by itself mean the search succeeded; the caller still has to
                    // check this code.
                    callback.handleBaseListHttpQueryResult(returnObj.getResultCode(),
                            returnObj.getReturnMessage(),
                            returnObj.getData());
                } else {
                    // The message is looked up from MAP_ERROR_CODE by the same code, so the caller
                    // gets a matching code and text.
                    callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                }
            }
        };

        super.requestByGet(CfgConstant.REQUEST_URL_GET_SEARCH_HOT_WORD_LIST, 1, paramsMap, superCallback);
    }

    public void requestSearchGoodsList(
            int currPageNum,
            String searchKey,
            long categoryId,
            GoodsSortItem goodsSortItem,
            final BaseObjectHttpQueryCallback<ResponseGoodsList> callback) {
        if (callback == null) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<String, String>(0);
        // The key is stored as given; a null key becomes a null map value.
        paramsMap.put("key", searchKey);
        paramsMap.put("categoryId", String.valueOf(categoryId));
        // Without a sort item the three sort fields are left out entirely instead of being sent
        // empty.
        if (goodsSortItem != null) {
            paramsMap.put("sortKey", goodsSortItem.getSortKey());
            paramsMap.put("orderField", goodsSortItem.getOrderField());
            paramsMap.put("orderDir", goodsSortItem.getOrderDir());
        }
        // Page 2 is sent as "2"; the page number is not range-checked here.
        paramsMap.put("pageNo", String.valueOf(currPageNum));

        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String message, String result) {
                if (resultCode != 0) {
                    //request exception
                    callback.handleBaseObjectHttpQueryResult(resultCode, message, null);
                    return;
                }

                ResponseGoodsManage returnObj = null;

                try {
                    // The body is parsed as ResponseGoodsManage, and only its data payload reaches
                    // the ResponseGoodsList callback.
                    returnObj = JSON.parseObject(result, ResponseGoodsManage.class);

                } catch (Exception e) {
                    Log.e(TAG, "parse json [" + result + "] exception: ", e);
                }

                //handle error code & message
                if (null != returnObj) {
                    callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(),
                            returnObj.getReturnMessage(),
                            returnObj.getData());
                } else {
                    callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER, ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER), null);
                }
            }
        };
        super.requestByGet(CfgConstant.REQUEST_URL_GET_GOODS_LIST, 1, paramsMap, superCallback);
    }

}
