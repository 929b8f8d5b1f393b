/*
 * Full-screen player for one video URI, with TXLivePlayer rendering into a TXCloudVideoView.
 * open() packs the URI and rotation into the intent, and onCreate reads them back and starts
 * playback at once. Two flags hold the state: mVideoPlay marks an active session and mVideoPause
 * marks a user pause. The button, the lifecycle callbacks and the player events all read or reset
 * these flags. Player events drive the loading animation, the time label and the display-only seek
 * bar.
 */
package hk.com.quaroren.client.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import hk.com.quaroren.client.R;

import java.util.Locale;

public class VideoViewActivity extends AppCompatActivity implements ITXLivePlayListener {
    private static final String TAG = VideoViewActivity.class.getSimpleName();

    public static final String VIDEO_URI = "videoUri";
    public static final String ROTATION = "rotation";

    private Uri mVideoUri;
    private int mRotation;

    private TXLivePlayer mLivePlayer;
    private Button mPlayBtn;
    private TextView mTextDuration;
    private TXCloudVideoView mPlayerView;
    private ImageView mLoadingView;
    private SeekBar mSeekBar;

    /**
     * True from startPlay until event -2301 arrives. While it is false, the play button starts a
     * new session instead of toggling pause.
     */
    private boolean mVideoPlay = false;
    /**
     * Meaningful only while mVideoPlay is true; the button sets and clears it, and the
     * end-of-playback event resets it.
     */
    private boolean mVideoPause = false;

    public VideoViewActivity() {
        mRotation = 0;
    }

    public static void open(Context context, Uri videoUri, int rotation) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra(VIDEO_URI, videoUri);
        intent.putExtra(ROTATION, rotation);
        context.startActivity(intent);
    }

    /**
     * Same as passing rotation 0, which startPlay skips, so no render rotation is applied.
     */
    public static void open(Context context, Uri videoUri) {
        open(context, videoUri, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mPlayerView = (TXCloudVideoView)findViewById(R.id.video_view);

        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setRenderMode(1);

        mPlayBtn = (Button) findViewById(R.id.playBtn);
        mLoadingView = (ImageView)findViewById(R.id.loadingImageView);

        mTextDuration = (TextView) findViewById(R.id.duration);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // 进度条只用于显示，拦截触摸
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Must be read before startPlay, which calls toString() on mVideoUri.
        mVideoUri = getIntent().getParcelableExtra(VIDEO_URI);
        mRotation = getIntent().getIntExtra(ROTATION, 0);

        startPlay();    // 开始播放
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the player before destroying the view it renders into.
        mLivePlayer.stopPlay(true);
        mPlayerView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses the player only if a session is active. The view is paused either way, so
        // rendering stops while the screen is hidden.
        if (mVideoPlay) {
            mLivePlayer.pause();
        }
        mPlayerView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A user pause survives a trip to the background: playback resumes here only if the button
        // had not paused it.
        if (mVideoPlay && !mVideoPause) {
            mLivePlayer.resume();
        }
        mPlayerView.onResume();
    }

    private void startPlay() {
        Log.d(TAG, "start play");
        mPlayBtn.setBackgroundResource(R.drawable.play_pause);
        // 设置渲染的角度
        Log.d(TAG, "mRotation: " + mRotation);
        // The render rotation is the complement of the metadata rotation, so 90 gives 270. A value
        // of 0 or less leaves the player's default.
        if (mRotation > 0) {
            mLivePlayer.setRenderRotation(360 - mRotation);
        }
        mLivePlayer.startPlay(mVideoUri.toString(), 4);
        startLoadingAnimation();

        mVideoPlay = true;
    }

    /**
     * Handles three cases. With no session, it starts one. While playing, it pauses and shows the
     * start icon. While paused, it resumes and shows the pause icon.
     */
    public void onPlayBtnClick(View view) {
        if (mVideoPlay) {
            if (mVideoPause) {
                Log.d(TAG, "resume call");
                mLivePlayer.resume();
                mPlayBtn.setBackgroundResource(R.drawable.play_pause);
            } else {
                Log.d(TAG, "pause call");
                mLivePlayer.pause();
                mPlayBtn.setBackgroundResource(R.drawable.play_start);
            }
            // The flag is flipped only after the calls above, so the branch tested the state as it
            // was before the click.
            mVideoPause = !mVideoPause;
        } else {
            startPlay();
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == 2004) {
            stopLoadingAnimation();
        } else if (event == 2005) {
            // The label splits progress with /60 and %60, so 125 shows "02:05". The seek bar takes
            // the same units, with its max set to duration.
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");

            mTextDuration.setText(String.format(Locale.CHINESE, "%02d:%02d", progress/60, progress%60));
            mSeekBar.setProgress(progress);
            mSeekBar.setMax(duration);
        } else if (event == -2301) {
            Log.d(TAG, "play end");
            // Clears both flags so the next button press goes through startPlay rather than
            // resume.
            mVideoPlay = false;
            mVideoPause = false;
            mPlayBtn.setBackgroundResource(R.drawable.play_start);
        } else if (event == 2006) {
            // Seeks to 0, then pauses and resumes, so playback restarts from the beginning.
            mLivePlayer.seek(0);
            mLivePlayer.pause();
            mLivePlayer.resume();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    /**
     * Assumes the loading image's drawable is an AnimationDrawable; the cast throws otherwise.
     */
    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }
}
