/*
 * Wraps three authenticated shop endpoints as RxJava Observables. Each method builds a URL and
 * hands the HTTP call to an inherited okHttp helper along with a response class. It then maps the
 * typed envelope down to its data payload. The nested response classes only bind
 * GeneralResponseModel to a concrete payload type, so the helper knows what to deserialize into.
 */
package hk.com.quaroren.client.business.http.shop;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.ShippingFeeAgreement;
import hk.com.quaroren.client.business.model.Shop;

import rx.Observable;
import rx.functions.Func1;

public class ShopLoginedHttpQuery extends BaseLoginedHttpQuery {

    public ShopLoginedHttpQuery(Context c) {
        super(c);
    }

    public Observable<Shop> showShopSummary(long shopId) {
        // The shop id becomes a path segment, so id 42 yields the summary URL followed by
        // /42/summary.
        return okHttpGet(CfgConstant.REQUEST_URL_SHOW_SHOP_SUMMARY + "/" + shopId + "/summary",
                1,
                null,
                ShopSummaryResponse.class)
                .map(new Func1<ShopSummaryResponse, Shop>() {
                    @Override
                    public Shop call(ShopSummaryResponse shopSummaryResponse) {
                        // A null envelope maps to a null Shop instead of an error, so subscribers
                        // must accept a null item.
                        return (shopSummaryResponse != null) ? shopSummaryResponse.getData() : null;
                    }
                });
    }

    public Observable<Void> saveShippingFeeAgreement(ShippingFeeAgreement sfa) {
        String url = CfgConstant.REQUEST_URL_SAVE_SHOP_SHIPPING_SETTING;
        // The agreement object is sent as the JSON body, and getMyShippingFeeAgreement reads from
        // this same URL with a GET.
        return okHttpPostJSON(url, 1, sfa, ResponseBaseModel.class)
                .map(new Func1<ResponseBaseModel, Void>() {
                    @Override
                    public Void call(ResponseBaseModel responseBaseModel) {
                        // The response body is discarded and each emitted envelope becomes null.
                        // Subscribers learn of success through onNext and of failure through
                        // onError, which passes through map unchanged.
                        return null;
                    }
                });
    }

    public Observable<ShippingFeeAgreement> getMyShippingFeeAgreement() {
        String url = CfgConstant.REQUEST_URL_SAVE_SHOP_SHIPPING_SETTING;
        return okHttpGet(url, 1, null, GetShippingFeeAgreementResponse.class)
                .map(new Func1<GetShippingFeeAgreementResponse, ShippingFeeAgreement>() {
                    @Override
                    public ShippingFeeAgreement call(GetShippingFeeAgreementResponse getShippingFeeAgreementResponse) {
                        // Same null handling as showShopSummary: a missing envelope gives a null
                        // agreement rather than an error.
                        return (getShippingFeeAgreementResponse != null) ?  getShippingFeeAgreementResponse.getData() : null;
                    }
                });
    }

    public static class ShopSummaryResponse extends GeneralResponseModel<Shop> {
    }

    public static class GetShippingFeeAgreementResponse extends GeneralResponseModel<ShippingFeeAgreement> {
    }
}
