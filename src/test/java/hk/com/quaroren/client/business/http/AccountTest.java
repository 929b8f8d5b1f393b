/*
 * Runs the app's own account queries against TestServer. Each test first does the key exchange,
 * since the later queries depend on the key and sequence it stores. Answers arrive through
 * callbacks, so every test waits with TestServer.settle on a condition the callback makes true.
 * Login state is then read back through LoginUtil, and app broadcasts through Robolectric's
 * shadow.
 */
package hk.com.quaroren.client.business.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.business.ProtocalUtil;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.business.http.init.InitKeyHttpQuery;
import hk.com.quaroren.client.business.http.login.LoginHttpQuery;
import hk.com.quaroren.client.business.http.login.RegisterHttpQuery;
import hk.com.quaroren.client.business.http.mine.MineHttpQuery;
import hk.com.quaroren.client.business.login.LoginService;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.LoginResponseData;
import hk.com.quaroren.client.business.model.mine.ResponseUserData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Context ctx;
    /**
     * Holds the code and message from the last SimpleHttpQueryCallback answer. A null code means
     * no answer yet, and JUnit builds a new instance per test, so each test starts with it empty.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        TestServer.get();
        ctx = RuntimeEnvironment.getApplication();
    }

    private final BaseHttpQuery.SimpleHttpQueryCallback callback = new BaseHttpQuery.SimpleHttpQueryCallback() {
        @Override
        public void handleSimpleHttpQueryResult(int resultCode, String resultMsg) {
            result[0] = resultCode;
            result[1] = resultMsg;
        }
    };

    /**
     * Returns once the shared callback has stored a result code.
     */
    private void await() throws Exception {
        TestServer.settle(() -> result[0] != null);
    }

    private void exchangeKeys() throws Exception {
        new InitKeyHttpQuery(ctx).request(callback);
        await();
        assertEquals(0, result[0]);
        // Clears the code so the next await waits for a fresh answer instead of returning at once
        // on this 0.
        result[0] = null;
    }

    @Test
    public void keyExchangeStoresDesKeyAndSequence() throws Exception {
        exchangeKeys();

        // Eight characters, the same length the ProtocalUtilTest key uses.
        assertEquals(8, ProtocalUtil.getDesKey(ctx).length());
        assertTrue(PreferenceUtil.getLongValue(ctx, PreferenceUtil.KEY_API_SEQUENCE, 0) > 0);
    }

    @Test
    public void loginStoresTheSessionAndLoggedInQueriesAnswerForThatUser() throws Exception {
        exchangeKeys();
        new LoginHttpQuery(ctx).request(callback, "buyer", "buyer123");
        await();

        assertEquals(0, result[0]);
        assertTrue(LoginUtil.isLogined(ctx));
        // User id 1 and the nickname below are what TestServer holds for this account.
        assertEquals(1, LoginUtil.getLoginedUserId(ctx));
        assertEquals("buyer", LoginUtil.getLoginedAccountName(ctx));

        ResponseUserData info = userInfo();
        assertEquals(0, info.getResultCode());
        assertEquals(1, info.getData().getId());
        assertEquals("小明", info.getData().getNickName());
    }

    @Test
    public void wrongPasswordComesBackWithTheServersMessage() throws Exception {
        exchangeKeys();
        new LoginHttpQuery(ctx).request(callback, "buyer", "not-the-password");
        await();

        assertNotEquals(0, result[0]);
        assertEquals("账号或密码错误", result[1]);
        assertFalse(LoginUtil.isLogined(ctx));
    }

    @Test
    public void registrationWithTheLoggedCodeLogsTheNewUserIn() throws Exception {
        exchangeKeys();
        RegisterHttpQuery query = new RegisterHttpQuery(ctx);
        // toBlocking().single() waits for the one reply of the Observable, so no settle is needed
        // on this path.
        assertEquals(0, query.sendVerifyCode(852, "95556666").toBlocking().single().getResultCode());
        // Reads the code TestServer recorded for this number, which the app would otherwise get by
        // SMS.
        String code = TestServer.smsCode("95556666");
        assertNotNull(code);

        // As RegisterActivity does with the reply.
        LoginResponseData data = query.register("newbie", "secret99", code, 852, "95556666", "")
                .toBlocking().single().getData();
        // register only returns the reply, so the session is stored here, as the app does after a
        // successful registration.
        LoginService.onLogin(ctx, data.getUserId(), data.getTicket(), data.getLoginPushId(), "newbie");

        assertTrue(LoginUtil.isLogined(ctx));
        ResponseUserData info = userInfo();
        assertEquals("95556666", info.getData().getMobile());
        assertEquals("newbie", info.getData().getName());
    }

    /** The user info as the app asks for it; a transport error comes back as its code alone. */
    private ResponseUserData userInfo() throws Exception {
        // A one-element array, because the anonymous callback can only write into an effectively
        // final local.
        final ResponseUserData[] info = new ResponseUserData[1];
        new MineHttpQuery(ctx).requestGetUserInfo(new ApiObjectResponseCallback<ResponseUserData>() {
            @Override
            public void onApiError(int resultCode, String resultMsg) {
                // Only the code is kept, so that callers can test getResultCode the same way on
                // both paths.
                info[0] = new ResponseUserData();
                info[0].setResultCode(resultCode);
            }

            @Override
            public void onApiSuccess(ResponseUserData response) {
                info[0] = response;
            }
        });
        TestServer.settle(() -> info[0] != null);
        return info[0];
    }

    private boolean loginInvalidBroadcast() {
        // Every broadcast the app has sent during this test, in order. The method is true once any
        // of them carries the login-invalid action.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (CfgConstant.RECEIVER_INTENT_LOGIN_INVALID.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anUnknownTicketEndsTheLoginButAnAnonymousCallerIsOnlyAskedToLogIn() throws Exception {
        exchangeKeys();

        // With no ticket saved, the query fails but must not broadcast. This check has to come
        // first, because the recorded broadcasts are never cleared.
        assertNotEquals(0, userInfo().getResultCode());
        assertFalse(loginInvalidBroadcast());

        // A ticket the server does not know makes the next query fail and send the login-invalid
        // broadcast.
        LoginUtil.saveOriginTicket(ctx, "a-ticket-the-server-never-gave");
        assertNotEquals(0, userInfo().getResultCode());
        assertTrue(loginInvalidBroadcast());
    }

    @Test
    public void aWrongOldPasswordIsRefusedWithTheServersMessage() throws Exception {
        exchangeKeys();
        new LoginHttpQuery(ctx).request(callback, "seller", "seller123");
        await();
        final Object[] outcome = new Object[2];
        // Passes "not-mine" as the old password and "another1" as the new one, after logging in as
        // the seller.
        new MineHttpQuery(ctx).requestUpdPwd("not-mine", "another1", new ApiResultResponseCallback() {
            @Override
            public void onApiError(int resultCode, String resultMsg) {
                outcome[0] = resultCode;
                outcome[1] = resultMsg;
            }

            @Override
            public void onApiSuccess() {
                // Success also sets outcome[0], so the settle below ends on either answer.
                outcome[0] = 0;
            }
        });
        TestServer.settle(() -> outcome[0] != null);

        assertNotEquals(0, outcome[0]);
        assertEquals("原密码错误", outcome[1]);
    }
}
