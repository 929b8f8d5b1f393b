package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. An element of application bytes.
 */
public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
