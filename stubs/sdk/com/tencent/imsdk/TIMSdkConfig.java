package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Settings given to init; the in-process IM
 * keeps them but has no crash reporter or log of its own to apply them to.
 */
public class TIMSdkConfig {
    private final int appId;
    private boolean crashReport = true;
    private boolean logPrint = true;
    private TIMLogLevel logLevel = TIMLogLevel.INFO;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        this.crashReport = enable;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        this.logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        this.logLevel = level;
        return this;
    }
}
