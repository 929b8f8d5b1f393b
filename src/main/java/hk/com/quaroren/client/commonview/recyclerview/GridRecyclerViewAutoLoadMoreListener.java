/*
 * Requests the next page for a RecyclerView laid out by a GridLayoutManager. On downward scrolls
 * it compares the item count with the visible window and calls loadMore when the end is near. A
 * loading flag then blocks further requests until the item count exceeds mPreviousTotal.
 */
package hk.com.quaroren.client.commonview.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import hk.com.quaroren.client.commonview.LoadMoreListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class GridRecyclerViewAutoLoadMoreListener extends RecyclerView.OnScrollListener {

    private static final int mVisibleThreshold = 5;
    private LoadMoreListener mListener;
    private RecyclerView mRecyclerView;
    private int mPreviousTotal;
    private int mColumns; // number of columns

    private AtomicBoolean mLoading = new AtomicBoolean(false);

    public GridRecyclerViewAutoLoadMoreListener(RecyclerView view, LoadMoreListener listener, int numOfColumns) {
        mRecyclerView = view;
        mListener = listener;
        mColumns = numOfColumns;
    }

    public void updatePreviousTotal(int previousTotal) {
        mPreviousTotal = previousTotal;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            // 向上滚动不做判断
            return;
        }

        GridLayoutManager lm = (GridLayoutManager) mRecyclerView.getLayoutManager();

        int visibleItemCount = mRecyclerView.getChildCount();
        int totalItemCount = lm.getItemCount();
        int firstVisibleItem = lm.findFirstVisibleItemPosition();

        // Only growth of the item count clears a pending load, so if a load adds nothing, the flag
        // stays set until updatePreviousTotal lowers the baseline below the count.
        if (mLoading.get()) {
            if (totalItemCount > mPreviousTotal) {
                //loading finished
                if (mLoading.compareAndSet(true, false)) {
                    mPreviousTotal = totalItemCount;
                }
            }
        } else if (totalItemCount - visibleItemCount <= firstVisibleItem + mVisibleThreshold) {
            if (mLoading.compareAndSet(false, true)) {
                mListener.loadMore();
            }
        }
    }

}
