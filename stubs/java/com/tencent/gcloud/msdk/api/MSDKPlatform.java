/*
 * Stand-in for MSDK's platform entry, which can't be had here: keeps the app context for the
 * sign-in stand-in in MSDKLogin, and logs what the activity forwards.
 */
package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Arrays;

public final class MSDKPlatform {
    public static final MSDKLogin Login = new MSDKLogin();

    private static Context context;

    private MSDKPlatform() {
    }

    public static void initialize(Activity activity) {
        context = activity.getApplicationContext();
        MSDKLog.d("initialize " + context.getPackageName());
    }

    /** The app context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }

    // The stand-in has no channel app to answer, so what reaches it is only logged.
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onNewIntent(Intent intent) {
        MSDKLog.d("onNewIntent " + intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKLog.d("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
