/*
 * Loads one page of the user's orders, for either the buy side or the sell side. It builds the
 * filter parameters and wraps the caller's list callback in a BaseHttpQueryCallback adapter that
 * parses the body into ResponseOrderListData with fastjson. It then picks the GET endpoint from
 * orderType. Nothing is sent when the callback is null, or when orderType is neither the buy
 * constant nor the sell constant.
 */
package hk.com.quaroren.client.business.http.order;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.model.OrderType;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.ResponseOrderListData;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderListHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public OrderListHttpQuery(Context context) {
        super(context);
    }

    /**
     * 请求订单列表
     *
     * @param orderType   买卖订单类型（0：买入订单，1：卖出订单）
     * @param orderStatus 订单状态
     */
    public void requestOrderList(int orderType, int orderStatus, int pageNo, String keyword, final BaseHttpQuery.BaseListHttpQueryCallback<Order> callback) {
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            // orderStatus and pageNo are always sent, as decimal strings, whatever their values.
            paramsMap.put("orderStatus", String.valueOf(orderStatus));
            paramsMap.put("pageNo", String.valueOf(pageNo));
            // A blank keyword is left out entirely; a non-blank one is sent under both names with
            // the same value, so "tea" produces keyword=tea and key=tea.
            if (StringUtil.isNotBlank(keyword)) {
                paramsMap.put("keyword", keyword);
                paramsMap.put("key", keyword);
            }

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    // A transport-level error is forwarded with a null list, without parsing
                    // responseString.
                    if (resultCode != 0) {
                        callback.handleBaseListHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderListData returnObj = null;
                        try {
                            // A parse failure is logged with the raw body and leaves returnObj
                            // null, which selects the JSON-error result below.
                            returnObj = JSON.parseObject(responseString, ResponseOrderListData.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            // The server's own code and message are passed through, so a nonzero
                            // code can still reach the callback here.
                            callback.handleBaseListHttpQueryResult(returnObj.getResultCode(),
                                    returnObj.getReturnMessage(), returnObj.getData());
                        } else {
                            callback.handleBaseListHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                    null);
                        }
                    }
                }
            };

            // orderType selects the endpoint: the buy list uses a CfgConstant URL, and the sell
            // list uses a path appended to API_SERVER_PREFIX. Any other value falls through both
            // branches, so no request is made and the callback is never called.
            if (orderType == OrderType.ORDER_TYPE_BUY) {
                super.requestByGet(CfgConstant.REQUEST_URL_GET_MY_ORDER_LIST, 1, paramsMap, superCallback);
            } else if (orderType == OrderType.ORDER_TYPE_SELL) {
                super.requestByGet(CfgConstant.API_SERVER_PREFIX + "/1/seller/orders.do", 1, paramsMap, superCallback);
            }
        }
    }
}
