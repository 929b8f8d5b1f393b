/*
 * Supplies a fixed list of guide step layouts to a ViewPager, handing back each page view itself
 * as the pager's key object so that isViewFromObject is a plain identity check.
 */
package hk.com.quaroren.client.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Pager adapter over the pre-inflated guide pages; each page is attached when shown and detached
 * when destroyed.
 */
public class GuideAdapter extends PagerAdapter {

    private final List<RelativeLayout> mStepViews;

    public GuideAdapter(List<RelativeLayout> stepViews) {
        this.mStepViews = stepViews;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages instead of failing.
        return mStepViews == null ? 0 : mStepViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mStepViews.get(position);
        // The view is added as it is, so it must not already have a parent when the pager asks for
        // this position.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
