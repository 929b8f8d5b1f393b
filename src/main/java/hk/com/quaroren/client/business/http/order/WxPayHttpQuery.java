/*
 * Posts an order id to two payment endpoints, one that prepares a payment and one that checks its
 * outcome, and returns each reply as an RxJava Observable. Both methods build a one-entry form map
 * holding the id as decimal text. They pass it, with a response class to parse into, to the
 * inherited okHttpPost. They then map the parsed envelope down to its data payload.
 */
package hk.com.quaroren.client.business.http.order;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.wxpay.PrePayInfo;
import hk.com.quaroren.client.business.wxpay.QueryResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class WxPayHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = WxPayHttpQuery.class.getSimpleName();

    public WxPayHttpQuery(Context context) {
        super(context);
    }

    public Observable<PrePayInfo> prePay(long orderId) {
        Map<String, String> prepayParamMap = new HashMap<String, String>();
        // An order id of 42 is sent as "42"; a negative id keeps its minus sign.
        prepayParamMap.put("orderId", String.valueOf(orderId));

        return okHttpPost(
                CfgConstant.REQUEST_URL_WX_PAY_PREPAY,
                1,
                prepayParamMap,
                PrePayResponse.class
        ).map(new Func1<PrePayResponse, PrePayInfo>() {
            @Override
            public PrePayInfo call(PrePayResponse prePayResponse) {
                // The envelope's own status fields are dropped here, so subscribers receive only
                // the payload.
                return prePayResponse.getData();
            }
        });
    }

    public Observable<QueryResult> query(long orderId) {
        Map<String, String> prepayParamMap = new HashMap<String, String>();
        prepayParamMap.put("orderId", String.valueOf(orderId));

        return okHttpPost(
                CfgConstant.REQUEST_URL_WX_PAY_QUERY,
                1,
                prepayParamMap,
                QueryResponse.class
        ).map(new Func1<QueryResponse, QueryResult>() {
            @Override
            public QueryResult call(QueryResponse response) {
                return response.getData();
            }
        });
    }


    /**
     * These empty subclasses fix the generic type argument, because okHttpPost needs a concrete
     * class and a parameterized type cannot be passed as a class literal.
     */
    private static class PrePayResponse
            extends GeneralResponseModel<PrePayInfo> {
    }

    private static class QueryResponse
            extends GeneralResponseModel<QueryResult> {
    }
}
