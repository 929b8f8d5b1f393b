/*
 * Builds its whole screen in code: a black FrameLayout holding a ViewPager of ImageViews, one per
 * URL in imgUrlList, and a page counter pinned to the bottom. Pages go through
 * CommonViewPagerAdapter with blank titles, every page shares one tap listener that finishes the
 * activity, and the counter is updated on each page selection and once at start after the start
 * index has been clamped.
 */
package hk.com.quaroren.client.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.com.quaroren.client.activity.base.BaseActivity;
import hk.com.quaroren.client.activity.base.CommonViewPagerAdapter;
import hk.com.quaroren.client.business.constants.CfgConstant;
import hk.com.quaroren.client.commonlib.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Full-screen image slideshow: swipes through imgUrlList starting at displayIndex; a tap closes it.
 */
@EActivity
public class PhotoViewActivity extends BaseActivity {

    /**
     * Filled from the launching intent's extra of the same name; it may be null, which onCreate
     * treats as an empty list.
     */
    @Extra
    protected ArrayList<String> imgUrlList;

    /**
     * Requested start page; onCreate clamps it into the valid range.
     */
    @Extra
    protected int displayIndex = 0;

    private TextView mTvIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<String> urls = imgUrlList != null ? imgUrlList : new ArrayList<String>(0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        List<View> pages = new ArrayList<>(urls.size());
        List<String> titles = new ArrayList<>(urls.size());
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        for (String url : urls) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(closeListener);
            // A blank URL still gets a page, so page positions stay aligned with the list, but no
            // image is requested for it.
            if (StringUtil.isNotBlank(url)) {
                ImageLoader.getInstance().displayImage(url, imageView, CfgConstant.DISPLAY_IMG_OPTIONS);
            }
            pages.add(imageView);
            // One blank title per page keeps the titles list the same length as the pages list.
            titles.add("");
        }

        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new CommonViewPagerAdapter(pages, titles));
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTvIndicator = new TextView(this);
        mTvIndicator.setTextColor(Color.WHITE);
        mTvIndicator.setTextSize(16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24 dp above the bottom edge, converted with the screen density, e.g. 72 px at density 3.
        indicatorParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(mTvIndicator, indicatorParams);

        setContentView(root);

        final int total = urls.size();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position, total);
            }
        });
        // Clamps the start index: displayIndex 5 with 3 URLs becomes 2 and shows "3/3"; with no
        // URLs min gives -1 and max lifts it to 0.
        int startIndex = Math.max(0, Math.min(displayIndex, total - 1));
        viewPager.setCurrentItem(startIndex, false);
        showIndicator(startIndex, total);
    }

    private void showIndicator(int position, int total) {
        // Shows a one-based position, e.g. "1/4" for position 0; with no pages the counter is
        // empty.
        mTvIndicator.setText(total > 0 ? (position + 1) + "/" + total : "");
    }
}
