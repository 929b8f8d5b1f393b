package hk.com.quaroren.client.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smoothScrollToPosition runs fast, so back-to-top over a long list ends
 * quickly.
 */
public class FastScrollLinearLayoutManager extends LinearLayoutManager {

    public FastScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        startSmoothScroll(fastScroller(recyclerView.getContext(), position));
    }

    /** A scroller to the position at 5 ms per inch; it asks the layout manager it runs in for the direction. */
    static LinearSmoothScroller fastScroller(Context context, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 5f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        return scroller;
    }
}
