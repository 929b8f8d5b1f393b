package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for Tencent LiteAV (com.tencent.rtmp): the real SDK needs a camera, a stream server and a
 * native renderer, and its classes fail verification on a JVM. Here nothing is captured, streamed or
 * drawn; the pusher reports its events to this listener.
 */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
