package hk.com.quaroren.client.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager whose smoothScrollToPosition runs fast, so back-to-top over a long grid ends
 * quickly.
 */
public class FastScrollGridLayoutManager extends GridLayoutManager {

    public FastScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        startSmoothScroll(FastScrollLinearLayoutManager.fastScroller(recyclerView.getContext(), position));
    }
}
