/*
 * Stand-in for MSDK's logger, which can't be had here: writes to the Android log, tag "MSDK".
 */
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public final class MSDKLog {
    private MSDKLog() {
    }

    public static void d(String msg) {
        Log.d("MSDK", msg);
    }
}
