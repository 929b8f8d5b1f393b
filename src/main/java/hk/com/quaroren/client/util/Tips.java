/*
 * Shows user messages for a Context: plain text goes through TipUtil, and resource strings appear
 * as short toasts.
 */
package hk.com.quaroren.client.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import hk.com.quaroren.client.business.http.ApiException;
import hk.com.quaroren.client.commonlib.StringUtil;
import hk.com.quaroren.client.commonlib.TipUtil;

public class Tips {

    private Context ctx;

    public Tips(Context ctx) {
        this.ctx = ctx;
    }

    public void show(String description) {
        TipUtil.tipDescription(ctx, description);
    }

    public void show(int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Logs the error and reports it through CrashReport. It then shows the server's message from
     * an ApiException when that message is not blank, and toastMessage otherwise.
     */
    public void logAndShow(String TAG, String logMessage, Throwable t, String toastMessage) {
        Log.w(TAG, logMessage, t);
        CrashReport.postCatchedException(t);

        // do show tips
        do {
            if(t instanceof ApiException) {
                String message = ((ApiException)t).getErrMessage();
                if (StringUtil.isNotBlank(message)) {
                    show(message);
                    break;
                }
            }
            show(toastMessage);
        } while(false);
    }

}
