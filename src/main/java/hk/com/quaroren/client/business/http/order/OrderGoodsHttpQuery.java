/*
 * Sends goods-related order requests and exposes each result as an RxJava 1 Observable. The
 * inherited okHttpPostJSON or okHttpPost call yields a typed response model, and a map step
 * reduces it to the single value the caller needs. The private static response classes give those
 * calls a concrete type to parse into; each wraps a small data object inside GeneralResponseModel.
 * No state is kept between calls, so the three methods can be used in any order.
 */
package hk.com.quaroren.client.business.http.order;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.GoodsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * 订单界面中商品相关接口请求
 *
 */
public class OrderGoodsHttpQuery extends BaseLoginedHttpQuery {

    public OrderGoodsHttpQuery(Context context) {
        super(context);
    }

    /**
     * 获取商品库存信息
     *
     * @param items 要检查库存的商品结合
     */
    public Observable<Boolean> checkGoodsInventory(List<GoodsItem> items) {
        // The item list is passed to okHttpPostJSON as the request payload, and the map step
        // receives the parsed GoodsInventoryResponse.
        return okHttpPostJSON(CfgConstant.REQUEST_URL_CHECK_GOODS_INVENTORY,
                1,
                items,
                GoodsInventoryResponse.class)
                .map(new Func1<GoodsInventoryResponse, Boolean>() {
                    @Override
                    public Boolean call(GoodsInventoryResponse goodsInventoryResponse) {
                        GoodsInventoryResponseData inventoryResponseData = goodsInventoryResponse.getData();
                        // A missing data object counts as not purchasable, so the result is false
                        // both when the server reports canBuy false and when it returns no data at
                        // all.
                        return inventoryResponseData != null && inventoryResponseData.isCanBuy();
                    }
                });
    }

    /**
     * 获取商品的运费
     *
     * @param items 商品列表
     */
    public Observable<Long> calculateDeliveryFee(List<GoodsItem> items) {
        return okHttpPostJSON(CfgConstant.REQUEST_URL_BUYER_DELIVERY_FEE,
                1,
                items,
                GoodsDeliveryFeeResponse.class)
                .map(new Func1<GoodsDeliveryFeeResponse, Long>() {
                    @Override
                    public Long call(GoodsDeliveryFeeResponse deliveryFeeResponse) {
                        GoodsDeliveryFeeResponseData deliveryFeeData = deliveryFeeResponse.getData();
                        // -1 signals that no fee data came back, while a real fee of 0 is still
                        // returned as 0, so callers must test for -1, not for zero.
                        return deliveryFeeData != null ? deliveryFeeData.getDeliveryFee() : -1;
                    }
                });
    }

    /**
     * 修改订单的运费
     */
    public Observable<Long> modifyDeliveryFee(long orderId, long deliveryFee){
        // Unlike the two JSON calls above, this one sends string parameters; for example, orderId
        // 42 and deliveryFee 1500 become "42" and "1500".
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("deliveryFee", String.valueOf(deliveryFee));
        return okHttpPost(CfgConstant.REQUEST_URL_BUYER_MODIFY_DELIVERY_FEE,
                1,
                params,
                ModifyDeliveryFeeResponse.class)
                .map(new Func1<ModifyDeliveryFeeResponse, Long>() {
                    @Override
                    public Long call(ModifyDeliveryFeeResponse modifyDeliveryFeeResponse) {
                        // Emits null instead of a number when either the response or its data is
                        // missing; otherwise it emits the order's new total, which may itself be
                        // null because the field is a boxed Long.
                        return (modifyDeliveryFeeResponse == null || modifyDeliveryFeeResponse.getData() == null)
                                ? null
                                : modifyDeliveryFeeResponse.getData().getOrderTotalAmount();
                    }
                });
    }

    private static class GoodsInventoryResponse extends GeneralResponseModel<GoodsInventoryResponseData> {
    }

    private static class GoodsInventoryResponseData {
        /**
         * A primitive boolean, so when the parser leaves it unset it reads as false, the same
         * answer as a missing data object.
         */
        private boolean canBuy;

        public boolean isCanBuy() {
            return canBuy;
        }

        public void setCanBuy(boolean canBuy) {
            this.canBuy = canBuy;
        }
    }

    private static class GoodsDeliveryFeeResponse extends GeneralResponseModel<GoodsDeliveryFeeResponseData> {
    }

    private static class GoodsDeliveryFeeResponseData {
        /**
         * A primitive long, so a body without deliveryFee yields 0 here rather than the -1 that
         * calculateDeliveryFee uses for missing data.
         */
        private long deliveryFee;

        public long getDeliveryFee() {
            return deliveryFee;
        }

        public void setDeliveryFee(long deliveryFee) {
            this.deliveryFee = deliveryFee;
        }
    }

    private static class ModifyDeliveryFeeResponse extends GeneralResponseModel<ModifyDeliveryFeeData> {
    }

    private static class ModifyDeliveryFeeData {
        /**
         * A boxed Long, so an absent value stays null and reaches the subscriber of
         * modifyDeliveryFee as null.
         */
        private Long orderTotalAmount;

        public Long getOrderTotalAmount() {
            return orderTotalAmount;
        }

        public void setOrderTotalAmount(Long orderTotalAmount) {
            this.orderTotalAmount = orderTotalAmount;
        }
    }
}
