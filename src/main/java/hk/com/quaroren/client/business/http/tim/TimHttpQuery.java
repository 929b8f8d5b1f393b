/*
 * Exposes authenticated endpoints as RxJava Observables: the current user's TIM account, marking
 * that user logged in or out, and marking the user's shop logged in or out. Each method calls an
 * inherited okHttp GET or POST helper with a response class. It then maps the GeneralResponseModel
 * envelope to its data, yielding null when the envelope is null. The nested Resp classes fix the
 * payload type for deserialization. The two Result classes pair a boolean outcome with the
 * returned TimUser or TimShop.
 */
package hk.com.quaroren.client.business.http.tim;

import android.content.Context;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.model.GeneralResponseModel;
import hk.com.quaroren.client.business.model.TimShop;
import hk.com.quaroren.client.business.model.TimUser;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class TimHttpQuery extends BaseLoginedHttpQuery {

    public TimHttpQuery(Context c) {
        super(c);
    }

    public Observable<TimUser> getMyTimUser() {
        return okHttpGet(CfgConstant.REQUEST_URL_GET_MY_TIM_USER, 1, null, TimUserResp.class)
                .map(new Func1<TimUserResp, TimUser>() {
                    @Override
                    public TimUser call(TimUserResp timUserResp) {
                        // A null envelope becomes a null TimUser instead of an error.
                        return (timUserResp != null) ? timUserResp.getData() : null;
                    }
                });
    }

    public Observable<ChangeLoginStatusResult> markLogin(boolean force) {
        Map<String, String> params = new HashMap<>();
        // The boolean is encoded as the string "1" for true and "0" for false, because the
        // parameter map holds only strings.
        params.put("force", force ? "1" : "0");
        // Login state changes are sent as a parameter map through okHttpPost, not as a JSON body.
        return okHttpPost(CfgConstant.REQUEST_URL_MARK_TIM_LOGIN, 1, params, ChangeLoginStatusResp.class)
                .map(new Func1<ChangeLoginStatusResp, ChangeLoginStatusResult>() {
                    @Override
                    public ChangeLoginStatusResult call(ChangeLoginStatusResp changeLoginStatusResp) {
                        return (changeLoginStatusResp != null) ? changeLoginStatusResp.getData() : null;
                    }
                });
    }

    public Observable<ChangeLoginStatusResult> markLogout() {
        // Logout sends no parameters, so null is passed where markLogin passes its map.
        return okHttpPost(CfgConstant.REQUEST_URL_MARK_TIM_LOGOUT, 1, null, ChangeLoginStatusResp.class)
                .map(new Func1<ChangeLoginStatusResp, ChangeLoginStatusResult>() {
                    @Override
                    public ChangeLoginStatusResult call(ChangeLoginStatusResp changeLoginStatusResp) {
                        return (changeLoginStatusResp != null) ? changeLoginStatusResp.getData() : null;
                    }
                });
    }

    public Observable<ChangeShopLoginStatusResult> markMyShopLogin(boolean force) {
        Map<String, String> params = new HashMap<>();
        // Encoded the same way as in markLogin: force true sends "1".
        params.put("force", force ? "1" : "0");
        return okHttpPost(CfgConstant.REQUEST_URL_TIM_MARK_MY_SHOP_LOGIN, 1, params, ChangeShopLoginStatusResp.class)
                .map(new Func1<ChangeShopLoginStatusResp, ChangeShopLoginStatusResult>() {
                    @Override
                    public ChangeShopLoginStatusResult call(ChangeShopLoginStatusResp changeShopLoginStatusResp) {
                        return (changeShopLoginStatusResp != null) ? changeShopLoginStatusResp.getData() : null;
                    }
                });
    }

    public Observable<ChangeShopLoginStatusResult> markMyShopLogout() {
        // Shares ChangeShopLoginStatusResp with markMyShopLogin, so login and logout return the
        // same result shape.
        return okHttpPost(CfgConstant.REQUEST_URL_TIM_MARK_MY_SHOP_LOGOUT, 1, null, ChangeShopLoginStatusResp.class)
                .map(new Func1<ChangeShopLoginStatusResp, ChangeShopLoginStatusResult>() {
                    @Override
                    public ChangeShopLoginStatusResult call(ChangeShopLoginStatusResp changeShopLoginStatusResp) {
                        return (changeShopLoginStatusResp != null) ? changeShopLoginStatusResp.getData() : null;
                    }
                });
    }

    public static class TimUserResp extends GeneralResponseModel<TimUser> {
    }

    public static class ChangeLoginStatusResp extends GeneralResponseModel<ChangeLoginStatusResult> {
    }

    public static class ChangeShopLoginStatusResp extends GeneralResponseModel<ChangeShopLoginStatusResult> {
    }

    /**
     * Payload of user login state changes: result holds the boolean outcome and timUser the user
     * returned with it. A field left unset stays false or null.
     */
    public static class ChangeLoginStatusResult {
        private boolean result;
        private TimUser timUser;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public TimUser getTimUser() {
            return timUser;
        }

        public void setTimUser(TimUser timUser) {
            this.timUser = timUser;
        }
    }

    /**
     * Shop counterpart of ChangeLoginStatusResult, pairing the outcome flag with a TimShop instead
     * of a TimUser.
     */
    public static class ChangeShopLoginStatusResult {
        private boolean result;
        private TimShop timShop;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public TimShop getTimShop() {
            return timShop;
        }

        public void setTimShop(TimShop timShop) {
            this.timShop = timShop;
        }
    }
}
