package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. One element of a message.
 */
public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
