/*
 * A ViewPager whose height is fixed at 9/16 of the screen width, taken once when the pager is
 * constructed.
 */
package hk.com.quaroren.client.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class FixedRadio16To9ViewPager extends ViewPager {

    private int mHeight;

    public FixedRadio16To9ViewPager(Context context) {
        super(context);
        doInit(context);
    }

    public FixedRadio16To9ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context);
    }

    void doInit(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // size.x is the display width in the current orientation.
        int width = size.x; // 屏幕宽度
        mHeight = width * 9 / 16; // 16:9 resize
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing an EXACTLY spec makes the pager ignore whatever height the layout requested, so
        // 720 pixels of screen width always give 405 pixels of height.
        int newHeight = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeight);
    }

}
