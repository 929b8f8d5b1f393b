package hk.com.quaroren.client.activity.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over caller-owned lists of page views and titles. The lists are kept by reference,
 * so the caller refills them and calls notifyDataSetChanged.
 */
public class CommonViewPagerAdapter extends PagerAdapter {

    private final List<View> mViews;
    private final List<String> mTitles;

    public CommonViewPagerAdapter(List<View> views, List<String> titles) {
        this.mViews = views;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mViews.get(position);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt by the caller, so every page is re-created after a change.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles != null && position >= 0 && position < mTitles.size()) {
            return mTitles.get(position);
        }
        return "";
    }
}
