/*
 * Stand-in for the Ocean Engine analytics client (AppLog), which can't be had here: a plain
 * ad-service stand-in. Instead of reporting to the ad service it writes each event, with its
 * parameters and the user header, to the log (tag "AppLog").
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class AppLog {
    private static final String TAG = "AppLog";

    private static String appId;
    private static final Map<String, Object> header = new HashMap<>();

    private AppLog() {
    }

    public static synchronized void init(Context context, String id) {
        appId = id;
        Log.i(TAG, "init appId=" + id + " package=" + context.getPackageName());
    }

    /** Adds user fields that go with every later event. */
    public static synchronized void setHeaderInfo(HashMap<String, Object> info) {
        header.putAll(info);
        Log.i(TAG, "header " + new JSONObject(header));
    }

    /** Reports one event; events before init are dropped. */
    public static synchronized void onEventV3(String event, JSONObject params) {
        if (appId == null) {
            Log.w(TAG, "not initialised, dropped " + event);
            return;
        }
        Log.i(TAG, event + " " + (params == null ? "{}" : params.toString())
                + " header=" + new JSONObject(header));
    }
}
