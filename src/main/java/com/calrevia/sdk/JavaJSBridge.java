/*
 * Exposes account actions and device data to JavaScript running in the WebViewActivity's page.
 * Logging and toast calls work on any page, while javaFuncWithParams and getDeviceInfo do nothing
 * unless the activity reports a trusted page. An action call remembers the page's callback name in
 * a static field and starts a switch or bind. The two listener fields later pass the result back
 * through jsCallBackWithParams under that name.
 */
package com.calrevia.sdk;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.JoyLogger;
import com.calrevia.sdkbase.util.JoyToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class JavaJSBridge {

    /**
     * Static, so it is shared by every bridge instance and holds only the most recent call's
     * callback name; a result arriving after a newer call goes to the newer name.
     */
    private static String jsCallbackFuncName = "";
    private final WebViewActivity webViewActivity;

    JavaJSBridge(WebViewActivity activity) {
        JoyLogger.i(JavaJSBridge.class, "JavaJSBridge init");
        this.webViewActivity = activity;
    }

    @JavascriptInterface
    public void showToast(String content) {
        Toast.makeText(webViewActivity, content, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void writeLog(String content) {
        JoyLogger.i(JavaJSBridge.class, content);
    }

    @JavascriptInterface
    public void javaFuncWithParams(String funcName, String param, String callbackName) {
        JoyLogger.i(JavaJSBridge.class, "javaFuncWithParams  funcName:" + funcName + " callbackName:" + callbackName);
        if (!webViewActivity.isTrustedPage()) {
            return;
        }
        // Stored after the trust check but before funcName is matched, so an unknown funcName
        // still replaces the saved callback name.
        jsCallbackFuncName = callbackName;
        switch (funcName) {
            case "switchAccount": {
                // For these two actions, param must parse as an int, otherwise Integer.parseInt
                // throws NumberFormatException.
                CalreviaProxy.getInstance().switchAccount(webViewActivity, Integer.parseInt(param), switchListener);
                break;
            }
            case "bindAccount": {
                CalreviaProxy.getInstance().bindAccount(webViewActivity, Integer.parseInt(param), bindListener);
                break;
            }
            case "switchJoyAccount": {
                // The mode is set first because loginWithCalreviaAccount reads it to pick which
                // callback to register, and AccountManager's dispatch reads it to pick which
                // request to send.
                AccountManager.getInstance().setLoginType(AccountManager.LoginType.SWITCH);
                AccountManager.getInstance().loginWithCalreviaAccount(param, switchListener);
                break;
            }
            case "bindJoyAccount": {
                AccountManager.getInstance().setLoginType(AccountManager.LoginType.BIND);
                AccountManager.getInstance().loginWithCalreviaAccount(param, bindListener);
                break;
            }
            default: {
                JoyLogger.e(JavaJSBridge.class, funcName + "is not define");
            }
        }
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        // An untrusted page gets the empty object "{}".
        if (!webViewActivity.isTrustedPage()) {
            return deviceInfo.toString();
        }
        try {
            deviceInfo.put("token", CalreviaConf.getInstance().getToken());
            deviceInfo.put("lang", CalreviaConf.getInstance().getLang());

            deviceInfo.put("device_id", CalreviaConf.getInstance().getDeviceID());

            deviceInfo.put("device_net", CalreviaConf.getInstance().getDeviceNet());
            deviceInfo.put("device_carrier", CalreviaConf.getInstance().getDeviceCarrier());
            deviceInfo.put("device_ua", CalreviaConf.getInstance().getDeviceUA());
            deviceInfo.put("device_os", CalreviaConf.getInstance().getDeviceOS());
            deviceInfo.put("device_ratio", CalreviaConf.getInstance().getDeviceRatio());

            deviceInfo.put("package_code", CalreviaConf.getInstance().getPackageCode());
            deviceInfo.put("game_code", CalreviaConf.getInstance().getGameCode());
        } catch (JSONException e) {
            // If a put fails, the fields added so far are still returned.
            JoyLogger.e(JavaJSBridge.class, "getDeviceInfo()", e);
        }
        return deviceInfo.toString();
    }

    private CalreviaListener.BindListener bindListener = new CalreviaListener.BindListener() {
        @Override
        public void onComplete(CalreviaListener.ResultDefine result, String data) {
            // SUCCESS and ERROR both hand the data to the page's callback; SDKLoginError and
            // CANCER only show a toast, so the page gets no callback.
            switch (result) {
                case SUCCESS:
                case ERROR: {
                    webViewActivity.jsCallBackWithParams(jsCallbackFuncName, data);
                    break;
                }
                case SDKLoginError:
                case CANCER: {
                    JoyToastUtils.showShortMessage(webViewActivity,
                            LanguageManager.getInstance().sdkLoginFailed());
                    break;
                }
            }
        }
    };
    private CalreviaListener.SwitchListener switchListener = new CalreviaListener.SwitchListener() {
        @Override
        public void onComplete(CalreviaListener.ResultDefine result, String data) {
            switch (result) {
                // Unlike binding, a successful switch also finishes the web activity after
                // notifying the page.
                case SUCCESS: {
                    webViewActivity.jsCallBackWithParams(jsCallbackFuncName, data);
                    webViewActivity.finish();
                    break;
                }
                case ERROR: {
                    webViewActivity.jsCallBackWithParams(jsCallbackFuncName, data);
                    break;
                }
                case SDKLoginError:
                case CANCER: {
                    JoyToastUtils.showShortMessage(webViewActivity,
                            LanguageManager.getInstance().sdkLoginFailed());
                    break;
                }
            }
        }
    };

}
