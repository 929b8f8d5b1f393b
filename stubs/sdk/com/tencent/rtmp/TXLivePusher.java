package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; startPusher reports push begin (event 1002) on the main
 * thread, and the other calls only keep their state.
 */
public class TXLivePusher {
    private static final int PUSH_EVT_PUSH_BEGIN = 1002;

    private ITXLivePushListener listener;
    private TXLivePushConfig config;
    private TXCloudVideoView previewView;
    private int videoQuality;
    private boolean pushing;
    private boolean paused;
    private boolean frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

    /** Returns 0 when pushing starts, -1 for an empty url. */
    public int startPusher(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        pushing = true;
        paused = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pushing && listener != null) {
                    Bundle param = new Bundle();
                    param.putString("EVT_MSG", "push begin");
                    listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, param);
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        this.previewView = view;
    }

    public void stopCameraPreview(boolean clearView) {
        this.previewView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
