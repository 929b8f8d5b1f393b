/*
 * Records a successful login. It decrypts and stores the ticket, stores the user id and account
 * name, and decrypts and stores the push token only when one is given. Last, it empties the cart.
 * The stored ticket is what LoginUtil's isLogined and generateApiTicket read later.
 */
package hk.com.quaroren.client.business.login;

import android.content.Context;

import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.cart.CartUtil;
import hk.com.quaroren.client.commonlib.StringUtil;

public class LoginService {

    public static void onLogin(Context context, long myId,String ticket, String accToken, String accountName) {
        // 保存登录信息
        String originalTicket = ProtocalUtil.decryptData(context, ticket);
        LoginUtil.saveOriginTicket(context, originalTicket);

        LoginUtil.saveLoginedUserId(context, myId);

        LoginUtil.saveLoginedAccountName(context, accountName);

        // A blank token leaves any previously saved push id in place.
        if (StringUtil.isNotBlank(accToken)) {
            String originalAccToken = ProtocalUtil.decryptData(context, accToken);
            LoginUtil.saveLoginedPushId(context, originalAccToken);
        }

        CartUtil.clearCart(context);
    }
}
