package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; startPlay reports play begin (event 2004) on the main
 * thread, and the other calls only keep their state.
 * A video on demand (play types 2, 3, 4 and 6) plays as a clip of CLIP_SECONDS on the main looper's clock: its
 * progress (event 2005, EVT_PLAY_PROGRESS and EVT_PLAY_DURATION in seconds) is reported when it starts, every
 * PROGRESS_SECONDS while it plays, and on pause, resume and seek; its end is reported as event 2006.
 */
public class TXLivePlayer {
    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    static final int CLIP_SECONDS = 30;
    static final int PROGRESS_SECONDS = 5;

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
    private long resumedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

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
        resumedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playing && listener != null) {
                    Bundle param = new Bundle();
                    param.putString("EVT_MSG", "play begin");
                    listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, param);
                }
                if (playing && isVod()) {
                    reportProgress();
                    scheduleTick();
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        handler.removeCallbacks(tick);
        return 0;
    }

    public void pause() {
        if (playing && !paused && isVod()) {
            position = currentPosition();
            handler.removeCallbacks(tick);
            paused = true;
            reportProgress();
        }
        paused = true;
    }

    public void resume() {
        if (playing && paused && isVod()) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            reportProgress();
            scheduleTick();
        }
        paused = false;
    }

    public void seek(int seconds) {
        this.position = Math.max(0, Math.min(seconds, CLIP_SECONDS));
        resumedAt = SystemClock.uptimeMillis();
        if (playing && isVod()) {
            reportProgress();
            if (!paused) {
                scheduleTick();
            }
        }
    }

    private boolean isVod() {
        return playType == 2 || playType == 3 || playType == 4 || playType == 6;
    }

    /** The clip's position in seconds: the last one kept, plus the time played since. */
    private int currentPosition() {
        if (paused) {
            return position;
        }
        long played = (SystemClock.uptimeMillis() - resumedAt) / 1000;
        return (int) Math.min(CLIP_SECONDS, position + played);
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        int now = currentPosition();
        int next = Math.min(CLIP_SECONDS, (now / PROGRESS_SECONDS + 1) * PROGRESS_SECONDS);
        long delay = (next - position) * 1000L - (SystemClock.uptimeMillis() - resumedAt);
        handler.postDelayed(tick, Math.max(0, delay));
    }

    private void onTick() {
        if (!playing || paused || listener == null) {
            return;
        }
        reportProgress();
        if (currentPosition() >= CLIP_SECONDS) {
            position = CLIP_SECONDS;
            paused = true;
            Bundle param = new Bundle();
            param.putString("EVT_MSG", "play end");
            listener.onPlayEvent(PLAY_EVT_PLAY_END, param);
        } else {
            scheduleTick();
        }
    }

    private void reportProgress() {
        if (listener != null) {
            Bundle param = new Bundle();
            param.putInt("EVT_PLAY_PROGRESS", currentPosition());
            param.putInt("EVT_PLAY_DURATION", CLIP_SECONDS);
            listener.onPlayEvent(PLAY_EVT_PLAY_PROGRESS, param);
        }
    }
}
