/*
 * Gives the same paging trigger as the grid variant, but for a LinearLayoutManager, and the cast
 * fails for any other layout manager. Downward scrolls near the end call loadMore once. The flag
 * is cleared and mPreviousTotal advanced when the adapter's count grows past the recorded total.
 */
package hk.com.quaroren.client.commonview.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hk.com.quaroren.client.commonview.LoadMoreListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class RecyclerViewAutoLoadMoreListener extends RecyclerView.OnScrollListener {

    private static final int mVisibleThreshold = 5;
    private LoadMoreListener mListener;
    private RecyclerView mRecyclerView;
    private int mPreviousTotal;

    private AtomicBoolean mLoading = new AtomicBoolean(false);

    public RecyclerViewAutoLoadMoreListener(RecyclerView view, LoadMoreListener listener) {
        mRecyclerView = view;
        mListener = listener;
    }

    public void updatePreviousTotal(int previousTotal) {
        mPreviousTotal = previousTotal;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of zero or less, from upward or purely horizontal scrolls, skips both the end check
        // and the clearing of a finished load.
        if (dy <= 0) {
            // 向上滚动不做判断
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        int visibleItemCount = mRecyclerView.getChildCount();
        int totalItemCount = lm.getItemCount();
        int firstVisibleItem = lm.findFirstVisibleItemPosition();

        if (mLoading.get()) {
            if (totalItemCount > mPreviousTotal) {
                //loading finished
                if (mLoading.compareAndSet(true, false)) {
                    mPreviousTotal = totalItemCount;
                }
            }
        } else if (totalItemCount - visibleItemCount <= firstVisibleItem + mVisibleThreshold) {
            // compareAndSet lets only one loadMore call go out per pending load, even if
            // onScrolled fires repeatedly.
            if (mLoading.compareAndSet(false, true)) {
                mListener.loadMore();
            }
        }
    }
}
