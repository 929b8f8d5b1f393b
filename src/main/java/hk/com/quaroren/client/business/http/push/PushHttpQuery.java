/*
 * Tells the server to attach or detach the current Umeng push token for the logged-in user, and
 * keeps a local registered flag in step through LoginUtil. Each call serializes the token into a
 * PushToken JSON object under the single form field "device". It posts that through the inherited
 * unifyApiPost, then forwards the outcome to the caller's callback. Registration marks the token
 * registered only on success. Unregistration clears the mark on both success and error. In every
 * branch the local flag is written before the caller is notified, so the caller already sees the
 * updated state.
 */
package hk.com.quaroren.client.business.http.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.ApiObjectResponseCallback;
import hk.com.quaroren.client.business.http.ApiResultResponseCallback;
import hk.com.quaroren.client.business.http.BaseLoginedHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.PushToken;
import hk.com.quaroren.client.business.model.ResponseBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : registers and unregisters the push token on the server <br/>
 */
public class PushHttpQuery extends BaseLoginedHttpQuery {
    private static final String TAG = PushHttpQuery.class.getSimpleName();

    public PushHttpQuery(Context context) {
        super(context);
    }

    public void requestRegisterToken(
            final String umengToken,
            final ApiResultResponseCallback callback) {
        Map<String, String> tokenParamMap = new HashMap<String, String>();
        // The field value is JSON text produced from a PushToken wrapping the token, not the bare
        // token string.
        tokenParamMap.put("device", JSON.toJSONString(new PushToken(umengToken)));

        unifyApiPost(CfgConstant.REQUEST_URL_USER_DEVICES,
                1,
                tokenParamMap,
                ResponseBaseModel.class,
                new ApiObjectResponseCallback<ResponseBaseModel>() {
                    @Override
                    public void onApiError(int errorCode, String errorMsg) {
                        callback.onApiError(errorCode, errorMsg);
                    }

                    @Override
                    public void onApiSuccess(ResponseBaseModel responseModel) {
                        // The flag is set only after the server accepts the token; an API error
                        // leaves it as it was.
                        LoginUtil.markUmengPushTokenRegistered(mCtx);

                        callback.onApiSuccess();
                    }
                });
    }

    public void requestUnregisterToken(
            final String umengToken,
            final ApiResultResponseCallback callback) {
        Map<String, String> tokenParamMap = new HashMap<String, String>();
        tokenParamMap.put("device", JSON.toJSONString(new PushToken(umengToken)));

        unifyApiPost(CfgConstant.REQUEST_URL_DELETE_USER_DEVICES,
                1,
                tokenParamMap,
                ResponseBaseModel.class,
                new ApiObjectResponseCallback<ResponseBaseModel>() {
                    @Override
                    public void onApiError(int errorCode, String errorMsg) {
                        // The flag is cleared on error too, so after any unregister attempt the
                        // app treats the token as unregistered, even though the server may still
                        // hold it.
                        LoginUtil.markUmengPushTokenNotRegistered(mCtx);

                        callback.onApiError(errorCode, errorMsg);
                    }

                    @Override
                    public void onApiSuccess(ResponseBaseModel responseModel) {
                        LoginUtil.markUmengPushTokenNotRegistered(mCtx);

                        callback.onApiSuccess();
                    }
                });
    }
}
