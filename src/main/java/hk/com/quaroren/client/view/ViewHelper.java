package hk.com.quaroren.client.view;

import android.view.View;

public class ViewHelper {

    /***
     * 空的onClick加在不能被点击的副本按钮上,以阻止事件往上传
     * <pre>
     * <Button .. android:onLick="_noop"/>
     * public void _noop(View v) {
     *     // NOOP
     * }
     * </pre>
     *
     * 或者
     * <pre>
     *      ((TextView)view.findViewById(R.id.txtRemainingNum)).setOnClickListener(ViewHelper.NOOP_CLICK_LISTENER);
     * </pre>
     */
    public static final View.OnClickListener NOOP_CLICK_LISTENER = new View.OnClickListener() {
        // Setting this listener also makes the view clickable, so it consumes the touch. The body
        // does nothing.
        @Override
        public void onClick(View v) {
        }
    };

}
