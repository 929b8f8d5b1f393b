package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMHub;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Lists the login user's conversations.
 */
public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public List<TIMConversation> getConversationList() {
        return TIMHub.conversations();
    }
}
