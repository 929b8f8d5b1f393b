/*
 * Variant of BaseHttpQuery for signed-in requests: every request also carries a login ticket, and
 * AQuery responses whose resultCode is in the invalid-ticket range cause a login-invalid
 * broadcast.
 */
package hk.com.quaroren.client.business.http;

import android.content.Context;
import android.content.Intent;

import hk.com.quaroren.client.business.login.LoginUtil;

import java.util.Map;

public class BaseLoginedHttpQuery extends BaseHttpQuery {
    public BaseLoginedHttpQuery(Context ctx) {
        super(ctx);
    }

    /**
     * super runs first, so the ticket is added after the shared base keys.
     */
    @Override
    protected void fillBaseParams(Map<String, String> paramsMap) {
        super.fillBaseParams(paramsMap);

        //将登录ticket传给服务器端
        paramsMap.put(PARAM_TICKET_NAME, LoginUtil.generateApiTicket(mCtx));
    }

    //错误码在非法ticket范围内（-10109999 ~ -10109000）时，广播登录失效
    @Override
    protected void chkLoginInvalidByErrorCode(int resultCode) {
        // Both bounds are inclusive: -10109999 and -10109000 broadcast, -10108999 does not.
        if (resultCode >= -10109999
                && resultCode <= -10109000) {//错误码：非法ticket
            Intent intent = new Intent();
            intent.setAction("com.treedu.echat.app.receiver.loginInvalid");
            mCtx.sendBroadcast(intent);
        }
    }
}
