/*
 * Static helpers around the Tencent IM SDK's TIMManager, which every method here shares through
 * one static field. configTIM sets up the SDK with the app id, log printing off, level WARN and no
 * crash reporting; sendMessageWithRetry sends into a conversation and resends on one error code;
 * isTimLogin checks for a logged-in user, and logout only logs its result. Every outcome of a send
 * reaches the caller through the callback passed in, as the methods return nothing.
 */
package hk.com.quaroren.client.business.tim;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMValueCallBack;

import hk.com.quaroren.client.commonlib.StringUtil;

public class TimUtil {
    private static final String TAG = TimUtil.class.getSimpleName();
    // Tencent IM SDK app id
    private static final int TIM_SDK_APP_ID = 0;
    /**
     * Fetched once when the class loads and reused by all methods.
     */
    private static TIMManager timManager = TIMManager.getInstance();

    public static void configTIM(Context context) {
        Log.d(TAG, "configuring TIM");
        TIMSdkConfig config = new TIMSdkConfig(TIM_SDK_APP_ID)
                .enableCrashReport(false)
                .enableLogPrint(false)
                .setLogLevel(TIMLogLevel.WARN);
        timManager.init(context, config);
    }

    /**
     * 发送tim消息, 带重试机制
     */
    public static void sendMessageWithRetry(TIMConversationType conversationType, String targetId, TIMMessage message, int retryCount, TIMValueCallBack<TIMMessage> callBack) {
        // The conversation is looked up again on every attempt, since each retry re-enters this
        // method.
        TIMConversation conversation = timManager.getConversation(conversationType, targetId);
        if (conversation != null) {
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    // 仅错误码6012时重试
                    if (code == 6012 && retryCount > 0) {
                        Log.w(TAG, "" + code + ": " + desc + ", retryCount: " + retryCount);
                        // Each retry passes retryCount minus one, so a first call with 2 makes at
                        // most three sends; the caller's callback hears only the last outcome, and
                        // there is no wait between attempts.
                        sendMessageWithRetry(conversationType, targetId, message, retryCount - 1, callBack);
                    } else {
                        // Any other error, or the same error once retryCount reaches zero, goes
                        // straight to the caller.
                        callBack.onError(code, desc);
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    callBack.onSuccess(timMessage);
                }
            });
        } else {
            // No conversation means no send; the warning is logged and the caller is told of the
            // failure through callBack.
            Log.w(TAG, "Get conversation failed!");
            callBack.onError(-1, "Get conversation failed!");
        }
    }

    public static boolean isTimLogin() {
        return StringUtil.isNotBlank(timManager.getLoginUser());
    }

    /**
     * logout tim
     */
    public static void logout() {
        timManager.logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "Failed to logout tim, code: " + code + ", err: " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "Tim logout success");
            }
        });
    }
}
