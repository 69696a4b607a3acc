/*
 * Static hub with no instances. Each flow registers one listener slot, and the matching close
 * method posts the result to whichever listener is in that slot at call time. The HTTP helpers
 * never throw: every request ends in a body string, or in a code/message envelope that
 * HttpDataEntity reads back. doGet and doPost block, so they must run off the main thread, while
 * every delivery goes through the main looper.
 */
package com.calrevia.sdkbase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.util.JoyLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * SDK core: keeps the listeners of the login, bind, switch and purchase flows and hands each
 * result to its listener on the main thread; makes the HTTP calls to the Calrevia API.
 */
public final class Calrevia {
    /**
     * Both values are in ms: an unreachable host fails after about 10 s of connecting, and a
     * silent server after 15 s of waiting for data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Each flow has one slot; registering replaces the old listener. Nothing clears a slot after
     * delivery, so the same listener receives every later result.
     */
    private static CalreviaListener.LoginListener loginListener;
    private static CalreviaListener.Result<String> bindListener;
    private static CalreviaListener.Result<String> switchListener;
    private static CalreviaListener.PurchaseListener purchaseListener;

    public static void registerLoginCallback(CalreviaListener.LoginListener listener) {
        loginListener = listener;
    }

    public static void registerBindCallback(CalreviaListener.Result<String> listener) {
        bindListener = listener;
    }

    public static void registerSwitchCallback(CalreviaListener.Result<String> listener) {
        switchListener = listener;
    }

    /**
     * Reports a login result to the registered login listener, on the main thread.
     */
    public static void loginClose(final CalreviaListener.ResultDefine ret, final String data) {
        // The field is read once into a local, so the result goes to the listener present at call
        // time even if another is registered before the post runs.
        final CalreviaListener.LoginListener listener = loginListener;
        // With no listener, the result is logged and dropped, not queued for later.
        if (listener == null) {
            JoyLogger.e(Calrevia.class, "loginClose: no login listener, result:" + ret);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(ret, data);
            }
        });
    }

    public static void bindClose(CalreviaListener.ResultDefine ret, String data) {
        deliver("bindClose", bindListener, ret, data);
    }

    public static void switchClose(CalreviaListener.ResultDefine ret, String data) {
        deliver("switchClose", switchListener, ret, data);
    }

    /**
     * Keeps the listener that the payment plug-in reports the coming purchase to.
     */
    public static void preparePurchase(Activity activity, String purchaseData,
            CalreviaListener.PurchaseListener listener) {
        // The activity is unused, and purchaseData is only logged.
        JoyLogger.i(Calrevia.class, "preparePurchase data:" + purchaseData);
        // Replaces the previous listener; every later purchaseClose goes here, including results
        // from re-verifying kept orders.
        purchaseListener = listener;
    }

    /**
     * Reports a purchase result to the prepared listener, on the main thread.
     */
    public static void purchaseClose(final CalreviaListener.ResultDefine ret, final String data) {
        final CalreviaListener.PurchaseListener listener = purchaseListener;
        if (listener == null) {
            JoyLogger.e(Calrevia.class, "purchaseClose: no purchase listener, result:" + ret);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(ret, data);
            }
        });
    }

    private static void deliver(String what, final CalreviaListener.Result<String> listener,
            final CalreviaListener.ResultDefine ret, final String data) {
        if (listener == null) {
            JoyLogger.e(Calrevia.class, what + ": no listener, result:" + ret);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(ret, data);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Posts even when called on the main thread, so a listener always runs after the current
        // main-thread work, never inside the caller's stack.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Plain GET. Returns the response body, or {"code":-1,"message":reason} when the request
     * fails. Call it off the main thread.
     */
    public static String doGet(String url) {
        return request("GET", url, null);
    }

    /**
     * POSTs the map as a JSON body, with the stored token added when the map has none. Returns
     * the response body, or {"code":-1,"message":reason} when the request fails.
     */
    public static String doPost(String url, Map<String, Object> params) {
        JSONObject body = new JSONObject(params);
        try {
            // A token already in the map wins over the stored one.
            if (!body.has("token")) {
                body.put("token", CalreviaConf.getInstance().getToken());
            }
        } catch (JSONException e) {
            JoyLogger.e(Calrevia.class, "doPost()", e);
        }
        return request("POST", url, body.toString());
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            // Only a POST carries a body; a GET leaves output off.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Any status but 200, even 201 or 204, becomes a failure whose code is the status
            // itself, so a caller sees 404 rather than -1.
            if (status != HttpURLConnection.HTTP_OK) {
                return failure(status, "HTTP " + status + " " + conn.getResponseMessage());
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            JoyLogger.e(Calrevia.class, method + " " + url + " failed: " + e);
            // Bad URLs, timeouts and refused connections all end here as code -1. The exception's
            // message is used, or its toString when it has no message.
            return failure(-1, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        } finally {
            if (conn != null) {
                // Runs on every path, including the early failure return.
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        try {
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding happens only after all bytes are collected, so a multi-byte character split
        // across two 4096-byte reads still decodes whole.
        return buffer.toString("UTF-8");
    }

    private static String failure(int code, String message) {
        // Produces the same envelope shape the API uses, so HttpDataEntity reads the code straight
        // back: -1 for an exception, the status for an HTTP error.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            JoyLogger.e(Calrevia.class, "failure()", e);
        }
        return json.toString();
    }

    private Calrevia() {
        super();

        // Throws, so even reflection cannot create an instance.
        throw new IllegalStateException("Utility class");
    }
}
