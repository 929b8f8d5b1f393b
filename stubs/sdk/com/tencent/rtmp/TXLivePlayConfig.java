package com.tencent.rtmp;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; play settings are only kept.
 */
public class TXLivePlayConfig {
    private boolean autoAdjustCacheTime = true;
    private boolean aec;

    public void setAutoAdjustCacheTime(boolean enable) {
        this.autoAdjustCacheTime = enable;
    }

    public void enableAEC(boolean enable) {
        this.aec = enable;
    }
}
