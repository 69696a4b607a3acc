/*
 * Stand-in for MSDK's lifecycle plug-in, which can't be had here: a lifecycle observer that logs,
 * and formatString, which gives a result as JSON (each public field, named in snake case).
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class PluginMSDKLifecycle implements GCloudAppLifecycle.Observer {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKLog.d("MSDK created, restored: " + (savedInstanceState != null));
    }

    /** The ret's public fields as a JSON object, e.g. retCode as "ret_code"; null gives "{}". */
    public static String formatString(MSDKRet ret) {
        JSONObject json = new JSONObject();
        if (ret == null) {
            return json.toString();
        }
        for (Field field : ret.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                String name = field.getName().replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
                json.put(name, field.get(ret));
            } catch (Exception e) {
                MSDKLog.d("formatString skips " + field.getName() + ": " + e);
            }
        }
        return json.toString();
    }
}
