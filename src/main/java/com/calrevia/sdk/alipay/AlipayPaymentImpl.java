/*
 * Runs an Alipay purchase in three steps across threads. getOrder asks the backend for an order on
 * a worker thread and answers on the main thread; pay runs the blocking PayTask on a second
 * worker; check posts the pay result back for verification. A paid result is written to a private
 * preferences file before it is checked and removed once the backend answers, so reVerifyPurchas
 * can retry orders whose check got no answer. The singleton's appContext is the only shared state,
 * and init, a purchase or reConnect must set it before kept orders can be read or written.
 */
package com.calrevia.sdk.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.HttpDataEntity;
import com.calrevia.sdkbase.define.Payment;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.JoyLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay payment: orders on the backend, pays through the Alipay client, then has the backend
 * check the pay result. Every outcome reaches the listener kept by Calrevia.preparePurchase.
 * An order that was paid but could not be checked is kept in the app's preferences until
 * reVerifyPurchas (or reConnect) gets an answer for it.
 */
public class AlipayPaymentImpl implements Payment {
    /**
     * These are compared with PayTask's resultStatus. Any other status, including null when the
     * key is missing, is reported as ERROR with the status and memo.
     */
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";
    /** Preferences file of orders paid but not yet checked: order id -> pay result. */
    private static final String KEPT_ORDERS = "calrevia_alipay_orders";

    /**
     * One eager instance, so every caller shares the same appContext.
     */
    private static final AlipayPaymentImpl instance = new AlipayPaymentImpl();

    /**
     * Null until init, startPurchase or reConnect runs; this is why keptOrders checks it before
     * touching preferences.
     */
    private Context appContext;

    public static AlipayPaymentImpl getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, String kPayActivity) {
        // Keeps the application context rather than the activity, so kept orders stay reachable
        // after the activity is destroyed.
        appContext = activity.getApplicationContext();
        JoyLogger.i(AlipayPaymentImpl.class, "init, kept orders:" + keptOrders().size());
    }

    @Override
    public void purchase(Activity fromActivity, String productID, String ext) {
        // The short form sends only product_id and ext; doPost adds the token.
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productID);
        body.put("ext", ext);
        startPurchase(fromActivity, body);
    }

    @Override
    public void purchase(Activity fromActivity, String productID, int number, String tag, String ext) {
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productID);
        body.put("amount", number);
        body.put("currency", tag);
        body.put("ext", ext);
        startPurchase(fromActivity, body);
    }

    private void startPurchase(final Activity activity, Map<String, Object> body) {
        // Set here as well, so keep and forget on the pay thread have a context even if init never
        // ran.
        appContext = activity.getApplicationContext();
        // The backend orders only for a logged-in account.
        if (!CalreviaConf.getInstance().isTokenExist()) {
            Calrevia.purchaseClose(CalreviaListener.ResultDefine.ERROR,
                    LanguageManager.getInstance().loginFirst());
            return;
        }
        getOrder(body, new CalreviaListener.GetOrderListener() {
            @Override
            public void onComplete(int code, String result, HttpDataEntity httpDataEntity) {
                // Code 200 goes on to pay. Code -1 means no answer or an unreadable body and is
                // reported as NETWORK_ERROR. Every other code is reported as
                // VERIFY_PURCHASE_ERROR, including an HTTP status such as 500, which request puts
                // in place of the envelope's code.
                if (code == 200) {
                    pay(activity, httpDataEntity);
                } else if (code == -1) {
                    Calrevia.purchaseClose(CalreviaListener.ResultDefine.NETWORK_ERROR, result);
                } else {
                    Calrevia.purchaseClose(CalreviaListener.ResultDefine.VERIFY_PURCHASE_ERROR, result);
                }
            }
        });
    }

    /**
     * Requests the order off the main thread; the listener hears back on the main thread.
     */
    private void getOrder(final Map<String, Object> body, final CalreviaListener.GetOrderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CalreviaConf.getInstance().getUrlDefine().getOrderUrl();
                final HttpDataEntity order = new HttpDataEntity(Calrevia.doPost(url, body));
                // The listener runs on the main thread, so pay starts from the main thread and has
                // to open its own worker for PayTask.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(order.getCode(), order.getMessage(), order);
                    }
                });
            }
        }).start();
    }

    private void pay(final Activity activity, HttpDataEntity order) {
        final String orderId;
        final String orderInfo;
        try {
            // order.getData() is the envelope's data field as text. A missing order_id or
            // order_info throws JSONException and closes the purchase as ERROR with the whole
            // envelope.
            JSONObject data = new JSONObject(order.getData());
            orderId = data.getString("order_id");
            orderInfo = data.getString("order_info");
        } catch (JSONException e) {
            JoyLogger.e(AlipayPaymentImpl.class, "pay() unreadable order", e);
            Calrevia.purchaseClose(CalreviaListener.ResultDefine.ERROR, order.toString());
            return;
        }
        // The Alipay client waits for the user, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay client returns. The answer map is read by its
                // resultStatus, result and memo keys.
                Map<String, String> answer = new PayTask(activity).payV2(orderInfo, true);
                String status = answer.get("resultStatus");
                JoyLogger.i(AlipayPaymentImpl.class, "order " + orderId + " pay status:" + status);
                if (STATUS_PAID.equals(status)) {
                    // The order is kept before it is checked, so if the check cannot finish, the
                    // order is still stored for reVerifyPurchas.
                    keep(orderId, answer.get("result"));
                    check(orderId, answer.get("result"));
                } else if (STATUS_CANCELLED.equals(status)) {
                    Calrevia.purchaseClose(CalreviaListener.ResultDefine.CANCER, answer.get("memo"));
                } else {
                    Calrevia.purchaseClose(CalreviaListener.ResultDefine.ERROR,
                            status + " " + answer.get("memo"));
                }
            }
        }).start();
    }

    /**
     * Has the backend check a paid order; blocks, so callers run it off the main thread. Without an
     * answer (no network) the order stays kept; any answer settles it.
     */
    private void check(String orderId, String payResult) {
        // The backend receives the order id and the raw result string from PayTask; doPost adds
        // the token.
        Map<String, Object> body = new HashMap<>();
        body.put("order_id", orderId);
        body.put("pay_result", payResult);
        String url = CalreviaConf.getInstance().getUrlDefine().verifyPurchaseUrl();
        HttpDataEntity checked = new HttpDataEntity(Calrevia.doPost(url, body));
        // Code -1 means no answer, so the order stays kept for a later retry.
        if (checked.getCode() == -1) {
            Calrevia.purchaseClose(CalreviaListener.ResultDefine.NETWORK_ERROR, checked.getMessage());
            return;
        }
        // Any other code settles the order before it is reported, refusals included. An HTTP 503,
        // for example, reaches here as code 503, so the order is forgotten and reported as
        // VERIFY_PURCHASE_ERROR.
        forget(orderId);
        if (checked.getCode() == 200) {
            Calrevia.purchaseClose(CalreviaListener.ResultDefine.SUCCESS, checked.toString());
        } else {
            JoyLogger.e(AlipayPaymentImpl.class, "order " + orderId + " check refused:" + checked.getMessage());
            Calrevia.purchaseClose(CalreviaListener.ResultDefine.VERIFY_PURCHASE_ERROR, checked.getMessage());
        }
    }

    private Map<String, ?> keptOrders() {
        if (appContext == null) {
            return new HashMap<String, Object>();
        }
        // getAll returns the current entries of order id to pay result; with no context yet, the
        // result is an empty map.
        return appContext.getSharedPreferences(KEPT_ORDERS, Context.MODE_PRIVATE).getAll();
    }

    private void keep(String orderId, String payResult) {
        // commit writes synchronously, which is acceptable because keep runs on the pay worker
        // thread. Storing the same order id again overwrites its result.
        appContext.getSharedPreferences(KEPT_ORDERS, Context.MODE_PRIVATE).edit()
                .putString(orderId, payResult).commit();
    }

    private void forget(String orderId) {
        // Removing an id that was never kept leaves the file unchanged.
        SharedPreferences kept = appContext.getSharedPreferences(KEPT_ORDERS, Context.MODE_PRIVATE);
        kept.edit().remove(orderId).commit();
    }

    /**
     * The client holds no connection to restore; a reconnect checks the kept orders again.
     */
    @Override
    public void reConnect(Activity fromActivity) {
        appContext = fromActivity.getApplicationContext();
        JoyLogger.i(AlipayPaymentImpl.class, "reConnect");
        reVerifyPurchas();
    }

    @Override
    public void reVerifyPurchas() {
        // The snapshot is taken on the calling thread, so an order kept after this point waits for
        // the next call.
        final Map<String, ?> kept = keptOrders();
        JoyLogger.i(AlipayPaymentImpl.class, "reVerifyPurchas, kept orders:" + kept.size());
        if (kept.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Orders are checked one after another on a single worker. Each answer goes to the
                // prepared purchase listener, and a network failure on one order does not stop the
                // rest.
                for (Map.Entry<String, ?> order : kept.entrySet()) {
                    // String.valueOf is needed because getAll is typed with a wildcard; keep only
                    // ever writes strings.
                    check(order.getKey(), String.valueOf(order.getValue()));
                }
            }
        }).start();
    }

    /**
     * The Alipay client answers inside payV2, so activity results carry nothing for it.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoyLogger.i(AlipayPaymentImpl.class, "onActivityResult: requestCode=" + requestCode
                + ",resultCode=" + resultCode);
    }

    /**
     * Payments under way still report to the prepared listener, and kept orders stay for the next
     * start.
     */
    @Override
    public void onDestroy() {
        JoyLogger.i(AlipayPaymentImpl.class, "onDestroy, kept orders:" + keptOrders().size());
    }
}
