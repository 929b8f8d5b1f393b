package hk.com.quaroren.client.activity.chat;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMHub;
import com.tencent.imsdk.TIMTextElem;

/** What the chat tests share: the other side of a chat. */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** The other side (another phone) sends a text to peer through the IM, as identifier sender. */
    public static void sendAs(String sender, String peer, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMHub.sendAs(sender, TIMConversationType.C2C, peer, elem);
    }
}
