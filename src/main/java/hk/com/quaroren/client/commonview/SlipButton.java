/*
 * Draws an on/off switch from three bitmaps (an on background, an off background and a sliding
 * thumb) and lets the user drag the thumb. onTouch stores the finger's x in nowX and sets onSlip
 * while a drag lasts. onDraw picks the background and thumb position from that state and saves the
 * clamped thumb x in slipBtnX. doChange then reads slipBtnX, so each decision uses the thumb
 * position from the last drawn frame, not from the current event. A registered OnChangedListener
 * hears each flip made by touch, but not changes made through setNowChoose.
 */
package hk.com.quaroren.client.commonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件
 */
public class SlipButton extends View implements View.OnTouchListener {
    private static final String TAG = SlipButton.class.getSimpleName();

    private boolean nowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
    private boolean onSlip = false;// 记录用户是否在滑动的变量
    private float downX, nowX;// 按下时的x，当前的x
    private Rect btn_left, btn_right;// 游标在左端和右端时的Rect
    /**
     * Set by SetOnChangedListener; doChange checks it before calling changedListener.
     */
    private boolean hasChangedListener = false;
    private OnChangedListener changedListener;
    private Bitmap bg_on, bg_off, slip_btn;// 开关背景图片和滑动图片
    /**
     * Written only in onDraw and read only in doChange.
     */
    private float slipBtnX;// 滑动按钮X

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean isNowChoose() {
        return nowChoose;
    }

    /**
     * Changes the state and redraws without notifying the listener.
     */
    public void setNowChoose(boolean nowChoose) {
        this.nowChoose = nowChoose;
        invalidate();
    }

    public SlipButton(Context context) {
        super(context);
        init();
    }

    /**
     * Bitmaps are decoded once. All positions come from the bitmap sizes, not the view size.
     * btn_left.left is 0, and btn_right.left is the thumb's rightmost position.
     */
    private void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.common_slip_bg_on);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.common_slip_bg_off);
        slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.common_slip_bg_btn);
        btn_left = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        btn_right = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new identity Matrix and a default Paint are created for each frame, so both
        // backgrounds draw at the top-left corner.
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        Log.i(TAG, TAG + " onDraw(), onSlip[" + onSlip + "], nowChoose[" + nowChoose + "]");

        // x is the thumb's left edge in pixels. Before drawing, it is clamped to the range from 0
        // to the background width minus the thumb width.
        float x = 0;
        // 根据滑动的X坐标画出背景,并未真正的切换,只是UI刷新
        if (nowX < (bg_on.getWidth() / 2)) {
            canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
        }

        // While dragging, the thumb is centred on the finger, or on the right edge once the finger
        // passes it. Example: with a background 100 wide and a thumb 40 wide, a finger at 70 gives
        // x 50. A finger at 90 gives 70, which the clamp below lowers to 60.
        if (onSlip) {// 是否是在滑动状态,
            if (nowX >= bg_on.getWidth()) {
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;
            } else {
                x = nowX - slip_btn.getWidth() / 2;
            }
        } else {
            // 根据当前的开关状态设置滑块的位置
            if (nowChoose) {
                x = btn_right.left;
                // When not dragging, the background is drawn again to match nowChoose, covering
                // the one picked from nowX above.
                canvas.drawBitmap(bg_on, matrix, paint);
            } else {
                x = btn_left.left;
                canvas.drawBitmap(bg_off, matrix, paint);
            }
        }
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
            x = bg_on.getWidth() - slip_btn.getWidth();
        }
        slipBtnX = x;
        // 最终图片的绘制
        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press beyond the on-background bitmap's width or height returns false and
                // starts no drag.
                if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight()) {
                    return false;
                }
                onSlip = true;
                downX = event.getX();
                nowX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                doChange();
                break;
            case MotionEvent.ACTION_UP:
                // onSlip is cleared before doChange, so this redraw snaps the thumb to the end
                // that matches the final state.
                onSlip = false;
                doChange();
                break;
            default:
                break;
        }

        // Every handled event redraws, which also refreshes slipBtnX for the next doChange.
        invalidate();
        return true;
    }

    /**
     * The state is on when the thumb's left edge is at or past a quarter of the background width,
     * using integer division. Example: with a background 100 wide, thumb x 25 means on and 24
     * means off. When the state changes and a listener is set, onSlip is cleared, so the thumb
     * snaps to the new end and stays there for the rest of the gesture.
     */
    private void doChange() {
        boolean lastChoose = nowChoose;
        if (slipBtnX >= (bg_on.getWidth() / 4)) {
            nowChoose = true;
        } else {
            nowChoose = false;
        }

        if (hasChangedListener && lastChoose != nowChoose) {
            onSlip = false;
            changedListener.OnChanged(nowChoose);
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void SetOnChangedListener(OnChangedListener l) {
        hasChangedListener = true;
        changedListener = l;
    }

    /**
     * 改变之后的动作
     */
    public interface OnChangedListener {
        void OnChanged(boolean checked);
    }

}
