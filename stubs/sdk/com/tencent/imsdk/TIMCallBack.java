package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Result of a call without a value.
 */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
