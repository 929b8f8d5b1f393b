package com.tencent.imsdk;

import android.content.Context;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Login, listeners and conversations.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    /** The logged-in identifier, or "" when nobody is logged in. */
    public String getLoginUser() {
        String user = TIMHub.loginUser();
        return user == null ? "" : user;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        TIMHub.login(identifier, userSig, callBack);
    }

    public void logout(TIMCallBack callBack) {
        TIMHub.logout(callBack);
    }

    public void addMessageListener(TIMMessageListener listener) {
        TIMHub.addListener(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        TIMHub.removeListener(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer, TIMHub.loginUser());
    }
}
