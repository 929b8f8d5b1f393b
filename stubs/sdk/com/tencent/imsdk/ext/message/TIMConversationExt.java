package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMHub;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Reads a conversation's stored messages,
 * newest first.
 */
public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than last (or the newest ones when last is null). */
    public void getLocalMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> all = TIMHub.messagesOf(conversation);
        int from = 0;
        if (last != null) {
            while (from < all.size() && all.get(from).getMsg().seq() != last.getMsg().seq()) {
                from++;
            }
            from++;
        }
        final List<TIMMessage> page = new ArrayList<>(all.subList(Math.min(from, all.size()),
                Math.min(from + count, all.size())));
        TIMHub.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(page);
            }
        });
    }

    public List<TIMMessage> getLastMsgs(int count) {
        List<TIMMessage> all = TIMHub.messagesOf(conversation);
        return new ArrayList<>(all.subList(0, Math.min(count, all.size())));
    }
}
