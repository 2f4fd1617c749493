// Stand-in for Alipay's com.alipay.sdk.app.PayTask (com.alipay.sdk:alipaysdk-android). The served
// 15.8.12 returns under Robolectric but answers "5000 重复请求" while the fake clock is under 3 s
// and otherwise tries to reach Alipay's servers; this stand-in takes no payment and never goes
// online. Every pay answers "cancelled, unpaid" (6001) unless the test has called
// setNextResultPaid() first.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final Pattern OUT_TRADE_NO = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TOTAL_AMOUNT = Pattern.compile("\"total_amount\"\\s*:\\s*\"([^\"]*)\"");

    private static final AtomicBoolean sNextResultPaid = new AtomicBoolean();
    private static volatile String sLastOrderInfo;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Test hook: the next pay call answers 9000 (paid) instead of 6001. */
    public static void setNextResultPaid() {
        sNextResultPaid.set(true);
    }

    /** Test hook: the order string of the latest pay call, or null. */
    public static String getLastOrderInfo() {
        return sLastOrderInfo;
    }

    /**
     * Answers in Alipay's form {@code resultStatus={..};memo={..};result={..}}: 4001 for an empty
     * order string, 9000 once after setNextResultPaid(), else 6001.
     */
    public String pay(String orderInfo, boolean showLoading) {
        sLastOrderInfo = orderInfo;
        if (orderInfo == null || orderInfo.isEmpty()) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        if (sNextResultPaid.getAndSet(false)) {
            String decoded;
            try {
                decoded = URLDecoder.decode(orderInfo, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                decoded = orderInfo;
            }
            String result = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                    + "\"out_trade_no\":\"" + find(OUT_TRADE_NO, decoded) + "\","
                    + "\"total_amount\":\"" + find(TOTAL_AMOUNT, decoded) + "\"}}";
            return "resultStatus={9000};memo={};result={" + result + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static String find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
