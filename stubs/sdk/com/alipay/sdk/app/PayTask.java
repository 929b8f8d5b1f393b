package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk): real payment needs the Alipay app or its servers, and
 * the served SDK has no pay(String). Nobody can pay here, so pay answers as a cancelled payment
 * (resultStatus 6001).
 */
public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
