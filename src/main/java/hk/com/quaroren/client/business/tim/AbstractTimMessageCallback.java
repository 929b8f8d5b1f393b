/*
 * Base Tencent IM send callback that only logs, warning with the code and text on failure and
 * writing a debug line on success, for subclasses to override either method.
 */
package hk.com.quaroren.client.business.tim;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

public abstract class AbstractTimMessageCallback implements TIMValueCallBack<TIMMessage> {
    public static final String TAG = "TimMessageCallback";

    @Override
    public void onError(int code, String err) {
        Log.w(TAG, "Failed to send message, code: " + code + ", err: " + err);
    }

    @Override
    public void onSuccess(TIMMessage timMessage) {
        Log.d(TAG, "message sent");
    }
}
