package hk.com.quaroren.client.activity.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMHub;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import hk.com.quaroren.client.Phone;
import hk.com.quaroren.client.TestServer;
import hk.com.quaroren.client.business.http.login.LoginHttpQuery;
import hk.com.quaroren.client.business.http.video.VideoHttpQuery;
import hk.com.quaroren.client.business.login.LoginUtil;
import hk.com.quaroren.client.business.model.tim.TimCustomMessage;

import org.robolectric.RuntimeEnvironment;

/** The live room's two sides in the tests: this phone driven by its screens, the other phone through the IM stand-in. */
final class LiveSides {
    private LiveSides() {
    }

    /** From the home tab: the mine tab's login, the account and password typed, then the mine tab again. */
    static void logIn(Phone phone, String account, String password) throws Exception {
        phone.click("layoutTabBtn5");
        phone.click("btnLogin");
        phone.type("etAccountName", account);
        phone.type("etLoginPwd", password);
        phone.click("btnLogin");
        phone.click("layoutTabBtn5");
    }

    /** The seller's other phone logs in and starts the shop's live (as job 1 does on its screens); this one is left logged out. */
    static void sellerGoesLiveElsewhere() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        final Object[] result = new Object[1];
        new LoginHttpQuery(ctx).request((code, message) -> result[0] = code, "seller", "seller123");
        TestServer.settle(() -> result[0] != null);
        assertEquals(0, result[0]);
        new VideoHttpQuery(ctx).startMyShopLive().toBlocking().single();
        LoginUtil.clearLoginInfo(ctx);
    }

    /** Shop 1's live that is on, as the server holds it, or null. */
    static JSONObject liveOfShop1() {
        for (JSONObject live : TestServer.get().store.table("shopLives")) {
            if (live.getLongValue("shopId") == 1 && live.getIntValue("liveStatus") == 1) {
                return live;
            }
        }
        return null;
    }

    static void send(String from, String to, TimCustomMessage message) {
        TIMHub.sendAs(from, TIMConversationType.C2C, to, message.toTIMCustomElem());
    }

    static void say(String from, String group, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMHub.sendAs(from, TIMConversationType.Group, group, elem);
    }

    /** The latest custom message of that type the identifier was sent, or null. */
    @SuppressWarnings("unchecked")
    static <T extends TimCustomMessage> T last(String identifier, int type) {
        T found = null;
        for (TIMMessage m : TIMHub.receivedBy(identifier)) {
            TIMElem elem = m.getElement(0);
            if (elem.getType() == TIMElemType.Custom) {
                TimCustomMessage parsed = TimCustomMessage.parse(((TIMCustomElem) elem).getData());
                if (parsed != null && parsed.getType() == type) {
                    found = (T) parsed;
                }
            }
        }
        return found;
    }

    /** The texts the identifier was sent. */
    static String texts(String identifier) {
        StringBuilder sb = new StringBuilder();
        for (TIMMessage m : TIMHub.receivedBy(identifier)) {
            TIMElem elem = m.getElement(0);
            if (elem.getType() == TIMElemType.Text) {
                sb.append(m.getSender()).append(": ").append(((TIMTextElem) elem).getText()).append('\n');
            }
        }
        return sb.toString();
    }
}
