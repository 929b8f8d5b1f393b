/*
 * Issues the order requests of a logged-in user: barcode lookup, order submission, detail and
 * Alipay pay-info reads, order state actions, buyer and seller order counts, and the shop order
 * Excel download. Each callback-based method builds a string parameter map and wraps the caller's
 * callback in a BaseHttpQueryCallback adapter. That adapter parses the body with fastjson into a
 * response model. The request then goes out through the inherited requestByGet or requestByPost.
 * The six order-action methods all pass into operateOrder and differ only in the operation code
 * they post. downloadOrdersExcel instead returns an RxJava Observable of the raw okhttp3 Response.
 */
package hk.com.quaroren.client.business.http.order;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.http.shop.ManageStoreHttpQuery;
import hk.com.quaroren.client.business.model.GoodsBarcodeList;
import hk.com.quaroren.client.business.model.Order;
import hk.com.quaroren.client.business.model.OrderCountInfo;
import hk.com.quaroren.client.business.model.OrderOperation;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ResponseGoodsBarcodeListInfo;
import hk.com.quaroren.client.business.model.ResponseOrderCountData;
import hk.com.quaroren.client.business.model.ResponseOrderModel;
import hk.com.quaroren.client.business.model.ResponseOrderPayInfoData;
import hk.com.quaroren.client.business.model.ResponseOrderWrapperModel;
import hk.com.quaroren.client.business.model.SubmitOrderWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import rx.Observable;

public class OrderHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = ManageStoreHttpQuery.class.getSimpleName();

    public OrderHttpQuery(Context context) {
        super(context);
    }

    /**
     * 扫描商品条码获取商品信息
     */
    public void requestProductBarcodeList(List<String> productBarCodeList,
                                          final BaseHttpQuery.BaseObjectHttpQueryCallback<GoodsBarcodeList> callback) {
        // Nothing is sent when callback is null. A null or empty barcode list also sends nothing,
        // and in that case the callback is never invoked, so the caller receives no reply at all.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            if (productBarCodeList != null && productBarCodeList.size() != 0) {
                // Every barcode is followed by a semicolon, so ["A1","B2"] becomes "A1;B2;" with a
                // trailing separator; a null entry is appended as the text "null", as
                // StringBuilder does.
                StringBuilder sb = new StringBuilder("");
                for (String barcode : productBarCodeList) {
                    sb.append(barcode).append(";");
                }

                // All barcodes travel in this one parameter, so a single request covers the whole
                // list however many codes it holds.
                paramsMap.put("barcodeList", sb.toString());

                BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                    @Override
                    public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                          String responseString) {
                        // A transport-level error is forwarded with a null result, without reading
                        // responseString.
                        if (resultCode != 0) {
                            callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                        } else {
                            ResponseGoodsBarcodeListInfo returnObj = null;
                            try {
                                // The body is parsed as ResponseGoodsBarcodeListInfo, whose
                                // getData() is the GoodsBarcodeList handed to the caller.
                                returnObj = JSON.parseObject(responseString, ResponseGoodsBarcodeListInfo.class);
                            } catch (Exception e) {
                                Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                            }

                            if (returnObj != null) {
                                // The server's own code and message are passed on unchanged, so a
                                // nonzero code can still arrive here alongside whatever data was
                                // parsed.
                                callback.handleBaseObjectHttpQueryResult(returnObj.getResultCode(),
                                        returnObj.getReturnMessage(), returnObj.getData());
                            } else {
                                // A parse failure, already logged above, is reported with the
                                // JSON-error code and the message that MAP_ERROR_CODE holds for
                                // it.
                                callback.handleBaseObjectHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                        ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER),
                                        null);
                            }
                        }
                    }
                };

                super.requestByGet(CfgConstant.REQUEST_URL_GET_GOODS_BAR_CODE_LIST, 1, paramsMap, superCallback);
            }
        }
    }

    /**
     * 选货结束提交订单
     */
    public void requestSubmitOrder(Order order, final BaseHttpQuery.BaseObjectHttpQueryCallback<SubmitOrderWrapper> callback) {
        // A null callback or a null order skips the request without any notice; the callback is
        // not told in either case.
        if (callback != null && order != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            // The entire Order is serialized by fastjson into one JSON string, sent as the single
            // parameter orderWrapper, so the server receives whatever fastjson produces from the
            // Order object.
            paramsMap.put("orderWrapper", JSON.toJSONString(order));
            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderWrapperModel returnObj = null;
                        try {
                            // The reply is parsed as ResponseOrderWrapperModel, whose data is the
                            // SubmitOrderWrapper handed to the caller.
                            returnObj = JSON.parseObject(responseString, ResponseOrderWrapperModel.class);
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

            // Submission uses POST, as operateOrder does, while the read requests in this class
            // use GET.
            super.requestByPost(CfgConstant.REQUEST_URL_SUBMIT_ORDER, 1, paramsMap, superCallback);
        }
    }


    /**
     * 获取订单详情
     */
    public void requestGetOrderDetail(long orderId, final BaseHttpQuery.BaseObjectHttpQueryCallback<Order> callback) {
        // Same adapter flow as the other reads, keyed by orderId; the "" + orderId concatenation
        // produces the same decimal text as String.valueOf, so 1024 becomes "1024".
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("orderId", "" + orderId);

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderModel returnObj = null;
                        try {
                            // Parsed as ResponseOrderModel, whose data is the Order passed to the
                            // callback.
                            returnObj = JSON.parseObject(responseString, ResponseOrderModel.class);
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

            super.requestByGet(CfgConstant.REQUEST_URL_GET_ORDER_DETAIL, 1, paramsMap, superCallback);
        }
    }

    /**
     * 获取订单支付宝支付信息
     */
    public void requestGetOrderAlipayInfo(long orderId, final BaseHttpQuery.BaseObjectHttpQueryCallback<String> callback) {
        // Reads the Alipay payment information for orderId; the callback is typed String, so the
        // caller receives it as text, not as a structured model.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);
            paramsMap.put("orderId", "" + orderId);

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderPayInfoData returnObj = null;
                        try {
                            // ResponseOrderPayInfoData carries that String in its data; a parse
                            // failure leads to the JSON-error branch below.
                            returnObj = JSON.parseObject(responseString, ResponseOrderPayInfoData.class);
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

            super.requestByGet(CfgConstant.REQUEST_URL_GET_ORDER_PAY_INFO, 1, paramsMap, superCallback);
        }
    }

    /**
     * 买家隐藏订单
     */
    public void requestHideOrderForBuyer(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback) {
        // Same pattern as requestDelOrder: the DELETE operation sent by the buyer hides the order
        // from the buyer's lists.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.DELETE.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 取消订单
     */
    public void requestCancelOrder(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Posts the CANCEL operation code through operateOrder; the server decides whether the
        // order can still be cancelled and reports this through the result code.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.CANCEL.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 删除订单
     */
    public void requestDelOrder(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Posts the DELETE operation code; the outcome comes only from the server's result code
        // passed to the callback.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.DELETE.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 确认收货
     */
    public void requestSetOrderReceived(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Posts the RECEIVE operation code, used when the buyer confirms receipt of the goods.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.RECEIVE.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 确认完成
     */
    public void requestCloseOrder(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Posts the COMPLETE operation code to mark the order as finished.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.COMPLETE.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 确认发货
     */
    public void requestSetOrderDelivered(long orderId, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Posts the SEND operation code, used when the goods are confirmed as shipped.
        if(callback != null){
            try{
                operateOrder(orderId, OrderOperation.SEND.getCode(), callback);
            }catch (Exception e){
            }
        }
    }

    /**
     * 操作订单
     */
    public void operateOrder(long orderId, int operation, final BaseHttpQuery.SimpleHttpQueryCallback callback){
        // Shared by the six order-action methods above. Because it is public, callers can also
        // post any operation code directly. Both values are sent as decimal strings without
        // checks, so orderId 7 with operation 3 posts orderId="7" and operation="3".
        if(callback != null){
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            paramsMap.put("orderId", String.valueOf(orderId));
            paramsMap.put("operation", String.valueOf(operation));

            BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    // Order actions return no data, so only a code and message reach the
                    // SimpleHttpQueryCallback; a transport error is forwarded unchanged.
                    if (resultCode != 0) {
                        callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                    } else {
                        ResponseBaseModel returnObj = null;
                        try {
                            // ResponseBaseModel is enough here because only its result code and
                            // return message are read.
                            returnObj = JSON.parseObject(responseString, ResponseBaseModel.class);
                        } catch (Exception e) {
                            Log.e(TAG, "parse json [" + responseString + "] exception: ", e);
                        }

                        if (returnObj != null) {
                            callback.handleSimpleHttpQueryResult(returnObj.getResultCode(),
                                    returnObj.getReturnMessage());
                        } else {
                            callback.handleSimpleHttpQueryResult(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER,
                                    ErrorCodeConstant.MAP_ERROR_CODE.get(ErrorCodeConstant.ERR_CODE_PARAM_JSON_ERROER));
                        }
                    }
                }
            };

            // Order actions are sent by POST to a single operate-order endpoint; the operation
            // parameter alone tells them apart.
            super.requestByPost(CfgConstant.REQUEST_URL_OPERATE_ORDER, 1, paramsMap, superCallback);
        }
    }

    /**
     * 获取用户买入订单数量
     */
    public void requestGetBuyOrderCount(final BaseHttpQuery.BaseObjectHttpQueryCallback<OrderCountInfo> callback) {
        // The count requests take no parameters, so an empty map is sent, and only the endpoint
        // distinguishes buyer counts from seller counts.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    // As in the other adapters, a transport error bypasses parsing and reaches the
                    // callback with null data.
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderCountData returnObj = null;
                        try {
                            // Parsed as ResponseOrderCountData, whose data is the OrderCountInfo
                            // delivered to the caller.
                            returnObj = JSON.parseObject(responseString, ResponseOrderCountData.class);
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

            super.requestByGet(CfgConstant.REQUEST_URL_GET_BUYER_ORDER_COUNT, 1, paramsMap, superCallback);
        }
    }

    /**
     * 获取用户卖出订单数量
     */
    public void requestGetSellOrderCount(final BaseHttpQuery.BaseObjectHttpQueryCallback<OrderCountInfo> callback) {
        // Identical to requestGetBuyOrderCount except for the seller endpoint; both deliver an
        // OrderCountInfo through the same kind of callback.
        if (callback != null) {
            Map<String, String> paramsMap = new HashMap<String, String>(0);

            BaseHttpQuery.BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
                @Override
                public void handleBaseHttpQueryResult(int resultCode, String resultMsg,
                                                      String responseString) {
                    if (resultCode != 0) {
                        callback.handleBaseObjectHttpQueryResult(resultCode, resultMsg, null);
                    } else {
                        ResponseOrderCountData returnObj = null;
                        try {
                            returnObj = JSON.parseObject(responseString, ResponseOrderCountData.class);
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

            // The seller-count endpoint is the only difference from the buyer request above.
            super.requestByGet(CfgConstant.REQUEST_URL_GET_SELLER_ORDER_COUNT, 1, paramsMap, superCallback);
        }
    }

    /**
     * 下载订单Excel文件
     */
    public Observable<Response> downloadOrdersExcel(long shopId, int orderStatus, long startTime, long endTime) {
        // Unlike the callback methods, this one has no precondition and returns an Observable. The
        // four filters are sent as decimal strings, including whatever orderStatus value the
        // caller passes.
        Map<String, String> params = new HashMap<>();
        params.put("shopId", String.valueOf(shopId));
        params.put("orderStatus", String.valueOf(orderStatus));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        // The okhttp3 Response is passed on unparsed, so the subscriber reads the file bytes from
        // its body and, as okhttp requires, closes that body afterwards.
        return okHttpDownload(CfgConstant.REQUEST_URL_DOWNLOAD_SHOP_ORDERS,
                1,
                params);
    }

}
