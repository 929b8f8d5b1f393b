/*
 * Reads and updates the logistics record of an order for a logged-in user. A GET method returns a
 * Logistics object, and a POST method reports only success or failure. Both methods first return
 * silently on a null callback. They then build a string parameter map from their arguments, wrap
 * the caller's callback in a BaseHttpQueryCallback that parses the body with fastjson, and pass it
 * to the base class request method. A parse failure is logged and turned into the JSON error code
 * with its mapped message.
 */
package hk.com.quaroren.client.business.http.logistics;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.Logistics;
import hk.com.quaroren.client.business.model.LogisticsData;
import hk.com.quaroren.client.business.model.ResponseBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 物流查询
 */
public class LogisticsHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public LogisticsHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * 根据订单id查询物流信息
     */
    public void requestGetLogistics(long orderId, final BaseHttpQuery.BaseObjectHttpQueryCallback<Logistics> callback) {
        if (callback == null) {
            return;
        }

        // 请求参数
        Map<String, String> paramsMap = new HashMap<>(0);
        paramsMap.put("orderId", String.valueOf(orderId));
        // 处理结果
        BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                if (resultCode != 0) {
                    // 调用方回调
                    callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                } else {
                    LogisticsData returnObj = null;
                    try {
                        returnObj = JSON.parseObject(responseString, LogisticsData.class);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + responseString + "] exception: ",  e);
                    }
                    // The server's code, message and data are passed on as they are, so a non-zero
                    // server code comes with whatever getData returns; callers should check the
                    // code before using the object.
                    if (returnObj != null) {
                        // 调用方回调
                        callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage(), returnObj.getData());
                    } else {
                        // 服务端返回异常
                        callback.handleBaseObjectHttpQueryResult(
                                ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                null);
                    }
                }
            }
        };

        // 请求数据
        super.requestByGet(CfgConstant.REQUEST_URL_GET_LOGISTICS, 1, paramsMap, superCallback);
    }

    /**
     * 更新订单的物流信息
     * @param orderId 订单id
     * @param logisticsCompany 物流公司
     * @param deliveryNum 物流单号
     */
    public void requestUpdOrderLogistics(long orderId, String logisticsCompany, String deliveryNum, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
        if (callback == null) {
            return;
        }
        // 请求参数
        Map<String, String> paramsMap = new HashMap<>(0);
        paramsMap.put("orderId", String.valueOf(orderId));
        paramsMap.put("logisticsCompany", logisticsCompany);
        // The tracking number goes under the key deliveryNumber, not under the parameter's own
        // name.
        paramsMap.put("deliveryNumber", deliveryNum);
        // 处理结果
        BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQuery.BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                if (resultCode != 0) {
                    // 调用方回调
                    callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                } else {
                    // Only resultCode and returnMessage are read from this reply, so the plain
                    // ResponseBaseModel is enough.
                    ResponseBaseModel returnObj = null;
                    try {
                        returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + responseString + "] exception: ",  e);
                    }
                    if (returnObj != null) {
                        // 调用方回调
                        callback.handleSimpleHttpQueryResult(returnObj.getResultCode(), returnObj.getReturnMessage());
                    } else {
                        // 服务端返回异常
                        callback.handleSimpleHttpQueryResult(
                                ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                    }
                }
            }
        };

        // 请求数据
        super.requestByPost(CfgConstant.REQUEST_URL_UPDATE_LOGISTICS, 1, paramsMap, superCallback);
    }
}
