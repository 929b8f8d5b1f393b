package hk.com.quaroren.client.activity.chat;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import hk.com.quaroren.client.Phone;

/** What the chat tests share: a phone past the guide with a user logged in, and the other side of a chat. */
public final class ChatTestSupport {
    private static final TIMCallBack IGNORED = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    private ChatTestSupport() {
    }

    /** The other side (another phone) sends a text to peer through the IM, as identifier sender. */
    public static void sendAs(String sender, String peer, String text) {
        TIMManager im = TIMManager.getInstance();
        String self = im.getLoginUser();
        im.login(sender, "sig-" + sender, IGNORED);
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        im.getConversation(TIMConversationType.C2C, peer).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError("not sent: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
            }
        });
        if (self.isEmpty()) {
            im.logout(IGNORED);
        } else {
            im.login(self, "sig-" + self, IGNORED);
        }
    }
}
