/*
 * Wraps the video and live-streaming endpoints for a logged-in user. Each Observable method builds
 * a URL from a configured constant and sends a GET or POST through the base class. Where a typed
 * envelope is used, it maps the envelope to its data payload. prepareQCloudParams instead serves
 * the uploader, packing the signing parameters into a form map.
 */
package hk.com.quaroren.client.business.http.video;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.ResponseBaseModel;
import hk.com.quaroren.client.business.model.video.ShopLive;
import hk.com.quaroren.client.business.model.video.ShopLivePlayInfo;
import hk.com.quaroren.client.business.model.video.UserLive;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.functions.Func1;

public class VideoHttpQuery extends BaseLoginedHttpQuery {

    public VideoHttpQuery(Context context) {
        super(context);
    }

    /**
     * Serializes the whole sorted map as one JSON string under the params key, then lets
     * fillBaseParams add the base request fields alongside it. The TreeMap keeps keys in sorted
     * order.
     */
    public Map<String, String> prepareQCloudParams(TreeMap<String, Object> params) {
        String paramsJson = JSON.toJSONString(params);
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("params", paramsJson);
        fillBaseParams(httpParams);
        return httpParams;
    }

    public Observable<ShopLive> startMyShopLive() {
        String url = CfgConstant.REQUEST_URL_START_MY_SHOP_LIVE;
        return okHttpPost(url, 1, null, ShopLiveResponse.class)
                .map(new Func1<ShopLiveResponse, ShopLive>() {
                    @Override
                    public ShopLive call(ShopLiveResponse res) {
                        // Reads the payload straight from the envelope, with no null check.
                        return res.getData();
                    }
                });
    }

    public Observable<ResponseBaseModel> stopMyShopLive() {
        String url = CfgConstant.REQUEST_URL_STOP_MY_SHOP_LIVE;
        // Returns the base response model directly, with no data mapping.
        return okHttpPost(url, 1, null, ResponseBaseModel.class);
    }

    public Observable<ShopLivePlayInfo> getShopLivePlayUrl(long shopId) {
        // The shop id is appended directly to the constant, with no separator added here.
        String url = CfgConstant.REQUEST_URL_GET_SHOP_LIVE_PLAY_INFO + shopId;
        return okHttpGet(url, 1, null, ShopLivePlayInfoResponse.class)
                .map(new Func1<ShopLivePlayInfoResponse, ShopLivePlayInfo>() {
                    @Override
                    public ShopLivePlayInfo call(ShopLivePlayInfoResponse res) {
                        return res.getData();
                    }

                });
    }

    public Observable<UserLive> getMyUserLiveInfo() {
        String url = CfgConstant.REQUEST_URL_GET_MY_USER_LIVE;
        return okHttpGet(url, 1, null, UserLiveResponse.class)
                .map(new Func1<UserLiveResponse, UserLive>() {
                    @Override
                    public UserLive call(UserLiveResponse res) {
                        // A null envelope maps to null.
                        return res != null ? res.getData() : null;
                    }
                });
    }

    /**
     * These envelope classes give the JSON parser a concrete data type for each endpoint.
     */
    public static class ShopLiveResponse extends GeneralResponseModel<ShopLive> {}

    public static class ShopLivePlayInfoResponse extends GeneralResponseModel<ShopLivePlayInfo> {}

    public static class UserLiveResponse extends GeneralResponseModel<UserLive> {}
}
