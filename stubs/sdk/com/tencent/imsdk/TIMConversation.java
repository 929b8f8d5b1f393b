package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. The conversation of its owner (the user
 * logged in when it was taken) with a peer or a group.
 */
public class TIMConversation {
    final TIMConversationType type;
    final String peer;
    final String owner;

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMHub.send(this, msg, callBack);
    }
}
