/*
 * Shared plug-in state: init stores the callback, isTypeDefined answers from functionList, and
 * writeLog and writeError tag each line with the concrete subclass through getClass().
 */
package com.calrevia.sdkbase.define;

import android.app.Activity;
import android.content.Context;

import com.calrevia.sdkbase.util.JoyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a third-party SDK plug-in. A plug-in lists the function types it handles in
 * functionList; CalreviaProxyStubImpl sends each call to the first plug-in that defines its type,
 * and the plug-in reports logins and shares through joyCallback.
 */
public abstract class AbstractSDKBase {
    /**
     * Null until init runs; this base does not keep clientId.
     */
    protected CalreviaListener.SDKFuncListener joyCallback;
    /**
     * Starts empty, so a plug-in that never adds to it answers false for every type and receives
     * no routed calls.
     */
    protected final List<String> functionList = new ArrayList<String>();

    public void init(String clientId, CalreviaListener.SDKFuncListener joyCallback) {
        this.joyCallback = joyCallback;
    }

    public boolean isTypeDefined(String type) {
        return functionList.contains(type);
    }

    public abstract void onActivityCreate(Context context);

    public abstract void sendStringData(Activity activity, String type, String data);

    public abstract void sendBytesData(Activity activity, String type, byte[] data);

    public abstract String getSDKConfig(String type, String config);

    protected void writeLog(String msg) {
        JoyLogger.i(getClass(), msg);
    }

    protected void writeError(String msg) {
        JoyLogger.e(getClass(), msg);
    }
}
