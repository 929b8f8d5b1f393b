/*
 * Drives the header height from raw touch deltas in onTouchEvent. Releasing past the trigger
 * height calls startRefresh, which holds the header open and calls onRefresh. The footer reaches
 * onLoadMore through startLoadMore, either from a tap or from onScrollStateChanged. The host must
 * call stopRefresh and stopLoadMore when its work ends, because until then the busy flags block
 * further refreshes and loads.
 */
package hk.com.quaroren.client.commonview.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down-to-refresh header (list position 0) and a load-more footer. The footer
 * loads more when tapped or when the list comes to rest at its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Both callbacks run on the UI thread from touch, click or scroll handling.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pull distance is damped by this factor. */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * May stay null: the state flags and hints still change, and only the callbacks are skipped.
     */
    private IXListViewListener mListener;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Pixel height the pull must exceed to trigger a refresh, and the height the header is held at
     * while refreshing.
     */
    private int mHeaderTriggerHeight;

    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    /**
     * Set by startRefresh and cleared only by stopRefresh. While set, pulling is ignored and
     * load-more is refused.
     */
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable(true).
     */
    private boolean mPullLoading = false;

    /**
     * -1 means no gesture is being tracked. If a gesture arrives without an ACTION_DOWN, its first
     * event reseeds the value.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderTriggerHeight = dp(60);

        // Header: a container whose height follows the pull; its content sits at the bottom.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header is hidden. setHeaderHeight later changes this height.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = newHintText(context, 14);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = newHintText(context, 12);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The content has a fixed trigger height inside a container aligned to the bottom, so its
        // bottom comes into view first as the pull grows.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mHeaderTriggerHeight));
        // Not selectable. As the list's first header, it sits at position 0, which the pull check
        // compares with getFirstVisiblePosition.
        addHeaderView(mHeaderView, null, false);

        // Footer: hidden while load-more is disabled.
        LinearLayout footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterHint = newHintText(context, 14);
        mFooterHint.setPadding(0, dp(12), 0, dp(12));
        mFooterHint.setText("查看更多");
        // The wrapping footer has no other child, so with the hint GONE it takes no space.
        mFooterHint.setVisibility(View.GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(mFooterHint, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer counts in getCount, so getCount()-1 is the footer's position.
        addFooterView(footerView, null, false);

        // The list listens to its own scroll state. setOnScrollListener is not overridden, so an
        // outside call to it replaces this and ends load-more at rest.
        super.setOnScrollListener(this);
    }

    private TextView newHintText(Context context, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return tv;
    }

    private int dp(int value) {
        // Truncates to whole pixels. For example, 60 dp at density 1.5 gives 90.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the layout size. Growth is separately blocked by the flag in
        // onTouchEvent.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Re-enabling clears the busy flag, so a load still running is forgotten and a new one
            // may start.
            mPullLoading = false;
            mFooterHint.setText("查看更多");
            mFooterHint.setVisibility(View.VISIBLE);
        } else {
            mFooterHint.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            // Collapses the header that startRefresh held open.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        // Prepends a fixed label to the given time. The text stays until the next call.
        mHeaderTime.setText("最后更新：" + time);
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        // Clamps at 0, so an upward drag past closed leaves the header hidden instead of negative.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        // Holds the header at exactly the trigger height for the whole refresh.
        setHeaderHeight(mHeaderTriggerHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This is the single entry point for footer taps and for scroll-at-rest. These guards drop
        // calls while disabled, already loading, or refreshing.
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Measured in raw screen pixels. A positive value means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Requires the header row to be at the top. The height clause lets an upward move
                // shrink an already open header.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // The pull is damped. For example, a 90 px finger move adds 50 px of header
                    // (90/1.8), and the int cast truncates.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    mHeaderHint.setText(getHeaderHeight() > mHeaderTriggerHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list at its top while the header grows. Returning true keeps
                    // ListView from also scrolling on this move.
                    setSelection(0);
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Clears tracking so the next gesture starts from its own first event.
                mLastY = -1;
                // For example, with a 120 px trigger, release at 130 px starts a refresh and
                // release at 100 px collapses the header.
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() > mHeaderTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
            }
            break;
            default:
                break;
        }
        // Every event that was not consumed by the pull reaches ListView for normal scrolling and
        // clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the footer visible. For example, 20 rows plus the header
        // and footer give a count of 22, so position 21 triggers it, and so does a list that fits
        // on one screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
