package com.tencent.rtmp;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; push settings are only kept.
 */
public class TXLivePushConfig {
    private boolean frontCamera = true;
    private int pauseFlag;
    private boolean autoAdjustBitrate;
    private int autoAdjustStrategy;

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public void setPauseFlag(int flag) {
        this.pauseFlag = flag;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        this.autoAdjustBitrate = enable;
    }

    public void setAutoAdjustStrategy(int strategy) {
        this.autoAdjustStrategy = strategy;
    }
}
