/*
 * Resolves a picked video URI to a local MP4 file and reads its duration and rotation metadata
 * into a plain holder. retrieveVideoInfo is the only path that fills every field. It rejects
 * unresolvable or non-MP4 paths, opens a MediaMetadataRetriever, parses the two metadata strings,
 * and releases the retriever on both the failure and the success path. Every null return has
 * already shown the user a tip explaining why.
 */
package hk.com.quaroren.client.activity.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import hk.com.quaroren.client.commonlib.TipUtil;

import java.io.File;
import java.io.IOException;

import vn.tungdx.mediapicker.utils.MediaUtils;

public class VideoInfo {
    private static final String TAG = VideoInfo.class.getSimpleName();

    public Uri videoUri;
    public File videoFile;
    /**
     * Milliseconds as reported by the retriever; stays 0 when the value is missing, unparsable, or
     * the device is below API 17.
     */
    public long duration;
    public int rotation;

    public VideoInfo(Uri videoUri) {
        this.videoUri = videoUri;
    }

    @Nullable
    public static VideoInfo retrieveVideoInfo(Context context, Uri videoUri) {
        VideoInfo videoInfo = new VideoInfo(videoUri);

        String realVideoPath = MediaUtils.getRealVideoPathFromURI(context.getContentResolver(), videoUri);
        if (realVideoPath == null) {
            Log.w(TAG, "realVideoPath is null");
            TipUtil.tipDescription(context, "无法读取视频文件");
            return null;
        } else if (!realVideoPath.toLowerCase().endsWith(".mp4")) {
            TipUtil.tipDescription(context, "只支持 MP4 格式的视频");
            return null;
        }
        videoInfo.videoFile = new File(realVideoPath);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
        } catch (RuntimeException e) {
            Log.w(TAG, "setDataSource failed", e);
            release(retriever);
            TipUtil.tipDescription(context, "无法读取视频文件");
            return null;
        }

        long duration = 0;
        int rotation = 0;
        // Both values are read only on API 17 and above, so older devices keep 0 for each. A
        // missing or non-numeric string also leaves 0 instead of failing the whole call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String sRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (sRotation != null) {
                try {
                    rotation = Integer.parseInt(sRotation);
                    Log.d(TAG, "rotation: " + rotation);
                } catch (NumberFormatException e) {
                }
            }
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (sDuration != null) {
                try {
                    duration = Long.parseLong(sDuration);
                    Log.d(TAG, "duration: " + duration);
                } catch (NumberFormatException e) {
                }
            }
        }
        release(retriever);
        videoInfo.duration = duration;
        videoInfo.rotation = rotation;

        return videoInfo;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Log.w(TAG, "release failed", e);
        }
    }

}
