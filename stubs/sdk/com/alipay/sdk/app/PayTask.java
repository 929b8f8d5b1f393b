package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk): real payment needs the Alipay app or its servers, and
 * the served SDK has no pay(String). Nobody can pay here, so pay answers as a cancelled payment
 * (resultStatus 6001); only a test may set the next answer, once, through {@link #setNextResult}.
 */
public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests: the raw result string the next pay call returns. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String result = nextResult != null ? nextResult : CANCELLED;
            nextResult = null;
            return result;
        }
    }
}
