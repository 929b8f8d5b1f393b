/*
 * Popup window that fills the screen width, wraps its height and holds a caller-supplied view.
 * That view goes inside a container from the bottom_popup_window layout. The window is focusable
 * and uses the AnimBottom animation. A touch listener on the inflated root dismisses it when a
 * finger lifts above the content container.
 */
package hk.com.quaroren.client.commonview.bottomPopupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import hk.com.quaroren.client.commonview.R;

public class BottomPopupWindow extends PopupWindow {
    private View mMenuView = null;

    public BottomPopupWindow(final Activity context, View contentView) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.bottom_popup_window, null);
        final LinearLayout pop_layout = (LinearLayout) mMenuView
                .findViewById(R.id.pop_layout);
        // Children defined in the layout are removed, so contentView is the container's only
        // child. contentView must not already have a parent, because addView rejects a view that
        // has one.
        pop_layout.removeAllViews();
        pop_layout.addView(contentView);
        setContentView(mMenuView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // 设置弹出窗体的动画
        setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体的背景
        // Half-transparent black (alpha 0x80) fills the window behind the content.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // 触摸popupwindow外部，popupwindow消失。
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch y is relative to the inflated root and is compared with the
                // container's top edge. A lift above that edge dismisses the window.
                int height = pop_layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims every touch that reaches the root's listener, whether or
                // not it dismisses.
                return true;
            }
        });

    }
}
