/*
 * Decides at launch whether to show a one-time swipe guide or a short splash, then hands over to
 * MainActivity. init builds a version string from the app's version name and code and compares it
 * with the one saved in preferences. A mismatch shows a four-page ViewPager with a row of dot
 * indicators and saves the current version, so the guide appears once per app version. A match
 * shows two splash images at most once per day. Every path ends in openMainActivity, which cancels
 * pending splash callbacks, starts the main screen and finishes this one.
 */
package hk.com.quaroren.client.activity;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hk.com.quaroren.client.R;
import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.business.PreferenceUtil;
import hk.com.quaroren.client.commonlib.AppUtil;
import hk.com.quaroren.client.commonlib.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

@Fullscreen
@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = GuideActivity.class.getSimpleName();

    @ViewById(R.id.ivSplash)
    protected ImageView ivSplash;
    @ViewById(R.id.loading_relativelayout)
    protected LinearLayout mLoadingRelativeLayout;
    @ViewById(R.id.loading_1_imageview)
    protected ImageView mLoading1ImageView;
    @ViewById(R.id.loading_2_imageview)
    protected ImageView mLoading2ImageView;
    @ViewById(R.id.loading_3_imageview)
    protected ImageView mLoading3ImageView;
    @ViewById(R.id.loading_4_imageview)
    protected ImageView mLoading4ImageView;

    private ViewPager mViewPager;
    private GuideAdapter mViewPagerAdapter;
    private List<RelativeLayout> mStepViews;
    private List<ImageView> mLoadingViews;
    /**
     * Both splash delays are posted on this one handler, so openMainActivity can cancel whichever
     * step is still pending with a single call.
     */
    private final Handler mSplashHandler = new Handler();

    @AfterViews
    protected void init() {
        // An empty default means a fresh install never matches, so the guide is shown.
        String savedGuideVersion = PreferenceUtil.getStringValue(this, "txz_guide_view_version", "");
        String versionName = AppUtil.getVersionName(this);
        int versionCode = AppUtil.getVersionCode(this);
        // For example, name "1.6.8" and code 165 give "1.6.8|165"; saveGuideVersion must build the
        // same format or the guide would show on every launch.
        String currentVersion = versionName + "|" + versionCode;

        if (savedGuideVersion.equals(currentVersion)) {
            // 显示闪屏画面
            showSplashScreen();
        } else {
            // 显示引导画面
            initViewPager();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result of super is discarded, so every key other than back is reported as unhandled.
        super.onKeyDown(keyCode, event);
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back skips the rest of the guide or splash and goes straight to the main screen.
            openMainActivity();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged start state[" + state + "]");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled start position[" + position + "] positionOffset[" + positionOffset + "] positionOffsetPixels[" + positionOffsetPixels + "]");
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected start position[" + position + "]");
        // Page changes are the only thing that moves the dot indicator.
        switchLoadingByPosition(position);
    }

    /**
     * 显示闪屏画面
     */
    private void showSplashScreen() {
        // 最后显示闪屏日期
        String lastShowedSplashDate = PreferenceUtil.getStringValue(this, "last_showed_splash_date", "");
        // Comparison is plain string equality, so the splash shows at most once per date string as
        // DateUtil formats it.
        String todayDateYMD = DateUtil.getTodayYMD();

        if (todayDateYMD.equals(lastShowedSplashDate)) {
            // 今日已经显示过闪屏，则直接打开主界面
            openMainActivity();
        } else {
            // 设置今日显示过闪屏
            PreferenceUtil.setStringValue(this, "last_showed_splash_date", todayDateYMD);

            // 显示第一张闪屏
            ivSplash.setVisibility(View.VISIBLE);
            // The date is saved before the images appear, so leaving during the splash still
            // counts as today's showing.
            final Handler handler = mSplashHandler;
            // Timeline: the first image shows for 1000 ms, the second for 1500 ms, and the main
            // screen opens about 2500 ms after start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 显示第二张闪屏
                    ivSplash.setImageResource(R.drawable.splash_black);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 打开主界面
                            openMainActivity();
                        }
                    }, 1500);
                }
            }, 1000);
        }
    }

    /**
     * 打开主界面
     */
    private void openMainActivity() {
        // Clearing pending runnables stops a back press during the splash from opening the main
        // screen a second time when the delay fires.
        mSplashHandler.removeCallbacksAndMessages(null);
        MainActivity_.intent(GuideActivity.this).start();
        // Finishing keeps back on the main screen from returning here.
        finish();
    }

    /**
     * 初始化引导画面ViewPager
     */
    private void initViewPager() {
        ivSplash.setVisibility(View.GONE);

        mLoadingRelativeLayout.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(this);

        // Dot order must match page order, since switchLoadingByPosition uses the page position as
        // the dot index.
        mLoadingViews = Arrays.asList(mLoading1ImageView, mLoading2ImageView, mLoading3ImageView, mLoading4ImageView);

        mStepViews = new ArrayList<>(0);
        // Only the last page gets a visible next button; the first three pass INVISIBLE so their
        // buttons keep their space but cannot be seen.
        mStepViews.add(initGuideView(R.drawable.guide20180513_1, View.INVISIBLE));
        mStepViews.add(initGuideView(R.drawable.guide20180513_2, View.INVISIBLE));
        mStepViews.add(initGuideView(R.drawable.guide20180513_3, View.INVISIBLE));
        RelativeLayout guideView = initGuideView(R.drawable.guide20180513_4, View.VISIBLE);
        View btnNext = guideView.findViewById(R.id.next_textview);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });
        mStepViews.add(guideView);

        mViewPagerAdapter = new GuideAdapter(mStepViews);
        // The version is saved as soon as the pager is set up, not when the user reaches the end,
        // so leaving on page one still suppresses the guide next time.
        mViewPager.setAdapter(mViewPagerAdapter);

        // 保存引导版本信息
        saveGuideVersion();
    }

    private RelativeLayout initGuideView(int drawableId, int nextVisibility) {
        RelativeLayout guideView = (RelativeLayout) (getLayoutInflater().inflate(R.layout.include_guide_page, null));

        ImageView imageView = (ImageView) guideView.findViewById(R.id.page_imageview);
        imageView.setImageResource(drawableId);

        View btnNext = guideView.findViewById(R.id.next_textview);
        btnNext.setVisibility(nextVisibility);

        return guideView;
    }

    /**
     * 按位置变化时切换加载提示
     *
     * @param position 位置
     */
    private void switchLoadingByPosition(int position) {
        // With four dots, position 3 hides the dot row because the last page has its own button;
        // position 1 highlights the second dot and dims the rest.
        int size = mLoadingViews.size();
        if (position == size - 1) {
            mLoadingRelativeLayout.setVisibility(View.GONE);
        } else {
            mLoadingRelativeLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size; i++) {
            ImageView itemView = mLoadingViews.get(i);
            if (i == position) {
                itemView.setBackgroundResource(R.drawable.shape_step_dot_dark_on);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_step_dot_dark);
            }
        }
    }

    /**
     * Writes the key and format that init reads back.
     */
    private void saveGuideVersion() {
        String versionName = AppUtil.getVersionName(this);
        int versionCode = AppUtil.getVersionCode(this);
        String currentVersion = versionName + "|" + versionCode;
        PreferenceUtil.setStringValue(this, "txz_guide_view_version", currentVersion);
    }
}
