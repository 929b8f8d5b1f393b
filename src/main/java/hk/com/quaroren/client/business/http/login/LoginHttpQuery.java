/*
 * Sends an encrypted account name and password to the login endpoint. When the server answers with
 * result code 0, the returned user id, ticket and push id go to LoginService.onLogin together with
 * the plain account name. The caller's SimpleHttpQueryCallback gets transport errors as they are,
 * the parsed server code and message, or the JSON error code when the body cannot be parsed.
 */
package hk.com.quaroren.client.business.http.login;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.ErrorCodeConstant;
import hk.com.quaroren.client.business.http.BaseHttpQuery;
import hk.com.quaroren.client.business.login.LoginService;
import hk.com.quaroren.client.business.model.ResponseLoginModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginHttpQuery extends BaseHttpQuery {
    private static final String TAG = LoginHttpQuery.class.getSimpleName();
    // 构造器
    public LoginHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * accountName is final because the inner callback passes its plain value to
     * LoginService.onLogin; loginPwd is used only before the request is sent.
     */
    public void request(final SimpleHttpQueryCallback callback, final String accountName, String loginPwd) {
        if (callback == null) {
            return;
        }
        // 请求参数
        Map<String, String> paramsMap = new HashMap<>(0);
        // Both credentials are encrypted with ProtocalUtil.encryptData, using this query's
        // context, before they are put into the form.
        paramsMap.put("accountName", ProtocalUtil.encryptData(mCtx, accountName));
        paramsMap.put("loginPwd", ProtocalUtil.encryptData(mCtx, loginPwd));
        // 处理结果
        BaseHttpQueryCallback superCallback = new BaseHttpQueryCallback() {
            @Override
            public void handleBaseHttpQueryResult(int resultCode, String resultMsg, String responseString) {
                if (resultCode != 0) {
                    // 调用方回调
                    callback.handleSimpleHttpQueryResult(resultCode, resultMsg);
                } else {
                    ResponseLoginModel returnObj = null;
                    try {
                        // A parse failure is only logged; returnObj stays null and the JSON error
                        // branch below reports it.
                        returnObj = JSON.parseObject(responseString, ResponseLoginModel.class);
                    } catch (Exception e) {
                        Log.e(TAG, "parse json [" + responseString + "] exception: ",  e);
                    }
                    if (returnObj != null) {
                        // Login state is saved before the caller hears of success, so the callback
                        // runs with the session already recorded.
                        if (returnObj.getResultCode() == 0){
                            // 登录成功时保存
                            LoginService.onLogin(mCtx,returnObj.getData().getUserId(), returnObj.getData().getTicket(), returnObj.getData().getLoginPushId(), accountName);
                        }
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
        super.requestByPost(CfgConstant.REQUEST_URL_LOGIN, 1, paramsMap, superCallback);
    }
}
