/*
 * Stand-in for the GCloud core's lifecycle listener, which can't be had here: the stand-in core
 * has nothing to set up, so it only logs the activity it was created with.
 */
package com.tencent.gcloud;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;

public class GCloudAppLifecycleListener implements GCloudAppLifecycle.Observer {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("GCloud", "core created for " + activity.getClass().getName());
    }
}
