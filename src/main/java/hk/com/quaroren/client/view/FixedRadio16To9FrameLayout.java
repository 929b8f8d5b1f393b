/*
 * Keeps a FrameLayout at 16:9 relative to the screen. doInit, run by every constructor, stores
 * 9/16 of the default display's width. onMeasure replaces the parent's height spec with that value
 * as EXACTLY and passes the width through.
 */
package hk.com.quaroren.client.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FixedRadio16To9FrameLayout extends FrameLayout {

    private int mHeight;

    public FixedRadio16To9FrameLayout(@NonNull Context context) {
        super(context);
        doInit(context);
    }

    public FixedRadio16To9FrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        doInit(context);
    }

    public FixedRadio16To9FrameLayout(@NonNull Context context,@Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInit(context);
    }

    void doInit(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x; // 屏幕宽度
        // Integer division floors, so a 1080-pixel-wide screen gives 9720 / 16 = 607. The value is
        // not recomputed, so the 16:9 ratio holds only while the view spans the screen width
        // measured at construction.
        mHeight = width * 9 / 16; // 16:9 resize
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
