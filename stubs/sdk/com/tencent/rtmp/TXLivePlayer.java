package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; startPlay reports play begin (event 2004) on the main
 * thread, and the other calls only keep their state.
 */
public class TXLivePlayer {
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;

    private ITXLivePlayListener listener;
    private TXLivePlayConfig config;
    private TXCloudVideoView playerView;
    private boolean hardwareDecode;
    private int renderMode;
    private int renderRotation;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    private int position;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    /** Returns 0 when playing starts, -1 for an empty url. */
    public int startPlay(String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        this.playType = type;
        playing = true;
        paused = false;
        position = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playing && listener != null) {
                    Bundle param = new Bundle();
                    param.putString("EVT_MSG", "play begin");
                    listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, param);
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void seek(int seconds) {
        this.position = seconds;
    }
}
