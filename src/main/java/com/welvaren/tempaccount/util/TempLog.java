/*
 * Sends info and error lines to Android's Log under one tag, so a single logcat filter shows them
 * all.
 */
package com.welvaren.tempaccount.util;

import android.util.Log;

/** The temp-account library's log, under one tag. */
public final class TempLog {

    private static final String TAG = "TempAccount";

    private TempLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
