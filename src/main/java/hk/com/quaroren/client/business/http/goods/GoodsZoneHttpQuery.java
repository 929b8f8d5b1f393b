/*
 * Fetches one page of special goods as an RxJava Observable rather than through a callback.
 * listSpecialGoods sends tag and pageNo as string parameters through the inherited okHttpGet,
 * which yields ResponseGoodsListData. A map step then emits only that response's goods list.
 */
package hk.com.quaroren.client.business.http.goods;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.model.Goods;
import hk.com.quaroren.client.business.model.ResponseGoodsListData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class GoodsZoneHttpQuery extends BaseHttpQuery {

    public GoodsZoneHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * Nothing is sent until the returned Observable is subscribed.
     */
    public Observable<List<Goods>> listSpecialGoods(final int goodsTag, final int pageNo) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("tag", String.valueOf(goodsTag));
        paramsMap.put("pageNo", String.valueOf(pageNo));
        // The response class is passed so okHttpGet can deserialize the body before the map step.
        return okHttpGet(CfgConstant.REQUEST_URL_GET_HOME_SPECIAL_GOODS, 1, paramsMap, ResponseGoodsListData.class)
                .map(new Func1<ResponseGoodsListData, List<Goods>>() {
                    @Override
                    public List<Goods> call(ResponseGoodsListData data) {
                        return data.getData();
                    }
                });
    }
}
