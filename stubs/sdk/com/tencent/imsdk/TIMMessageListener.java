package com.tencent.imsdk;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Receives the messages sent to its user.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
