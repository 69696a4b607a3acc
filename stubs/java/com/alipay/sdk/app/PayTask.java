/*
 * Stand-in for the Alipay client's PayTask, which can't be had here: a billing stand-in. It reads
 * the order string the backend made and answers "6001" (the user cancelled) unless a test's own
 * call of setPaid(true) makes it answer "9000" with a result naming that order and its amount.
 * Like the real client it must be called off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    /** activity: the one the cashier would show over. */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether later payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Pays the order described by orderInfo ("key=value&..." with out_trade_no and total_amount).
     * Answers resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // showPayLoading and the activity are ignored here, while Alipay's client shows a loading
        // indicator before its cashier when showPayLoading is true. No cashier appears, so the
        // answer comes only from the order string and setPaid.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PayTask must not run on the main thread");
        }
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            order.clear();
        }
        String tradeNo = order.get("out_trade_no");
        String amount = order.get("total_amount");
        Map<String, String> answer = new HashMap<>();
        if (tradeNo == null || amount == null) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            answer.put("memo", "订单信息错误");
        } else if (!paid) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户中途取消");
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("out_trade_no", tradeNo);
                result.put("total_amount", amount);
                result.put("trade_no", "T" + Integer.toHexString(tradeNo.hashCode()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.put("resultStatus", "9000");
            answer.put("result", result.toString());
            answer.put("memo", "");
        }
        return answer;
    }
}
