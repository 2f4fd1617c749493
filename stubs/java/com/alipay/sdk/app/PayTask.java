// Stand-in for Alipay's com.alipay.sdk.app.PayTask (com.alipay.sdk:alipaysdk-android). The served
// 15.8.12 was tried: under Robolectric its pay answers "5000 重复请求" (duplicate request) while the
// fake clock is under 3 s, and otherwise tries to reach Alipay's servers, never giving a paid or
// cancelled result. This stand-in takes no payment and never goes online: it answers unpaid (6001,
// cancelled) unless a test has called setNextResultPaid() first.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean sNextResultPaid = new AtomicBoolean();

    public PayTask(Activity activity) {
    }

    /** Test hook: the next pay call answers 9000 (paid) instead of 6001. */
    public static void setNextResultPaid() {
        sNextResultPaid.set(true);
    }

    /**
     * Answers in Alipay's form {@code resultStatus={..};memo={..};result={..}}: 9000 once after
     * setNextResultPaid(), else 6001.
     */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here, unlike Alipay's pay, which parses the order
        // and can show a loading view.
        if (sNextResultPaid.getAndSet(false)) {
            return "resultStatus={9000};memo={支付成功};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
