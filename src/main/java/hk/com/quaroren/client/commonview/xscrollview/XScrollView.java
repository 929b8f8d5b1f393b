package hk.com.quaroren.client.commonview.xscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offset and when its content has been scrolled to the bottom.
 */
public class XScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int scrollY);

        void onScrollToBottom();
    }

    private OnScrollListener mOnScrollListener;

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    /**
     * True when the content's bottom edge is within view.
     */
    public boolean isAtBottom() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && getScrollY() + getHeight() >= child.getHeight() - getPaddingBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(t);
            if (t > oldt && isAtBottom()) {
                mOnScrollListener.onScrollToBottom();
            }
        }
    }
}
