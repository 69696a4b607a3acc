/*
 * Default lifecycle hooks that only log through writeLog. A plug-in overrides them to act on a
 * result or on teardown, and calling super is not required.
 */
package com.calrevia.sdkbase.define;

import android.app.Activity;
import android.content.Intent;

/**
 * A plug-in that also receives the host's activity results and its destruction.
 */
public abstract class AbstractActivity extends AbstractSDKBase {

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        writeLog("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    public void onDestroy() {
        writeLog("onDestroy");
    }
}
