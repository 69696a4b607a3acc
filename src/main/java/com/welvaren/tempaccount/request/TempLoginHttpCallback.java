/*
 * Turns the temp login HTTP response from TempAccountManager.tempLogin into LoginCallback calls.
 * The callback gets onSuccess with a TempUser built from suid and username, onSuccess(null) for an
 * empty suid, or onError with a negative code. Server error codes are translated through
 * manager.getErrorText, and cancelled requests produce no callback.
 */
package com.welvaren.tempaccount.request;

import android.util.Log;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.tempaccount.request.callback.LoginCallback;
import com.welvaren.tempaccount.util.TempLog;
import com.welvaren.xutils.HttpErrors;
import com.welvaren.xutils.ResponseText;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class TempLoginHttpCallback extends HttpCallback {

    final TempAccountManager manager;
    final LoginCallback callback;

    TempLoginHttpCallback(TempAccountManager manager, LoginCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        TempLog.i("startTempLogin = " + getUrl());
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        // The response is logged before the cancel check, so cancelled logins are still recorded.
        logSuccess("temp", responseInfo);
        if (isCancelled()) {
            return;
        }
        String responseStr = (String) responseInfo.result;
        TempLog.i("startTempLogin succeed = " + responseStr);
        // A markup body is treated as a network-side failure with code -6. The message stays empty
        // unless HttpErrors finds a positive code in the body.
        if (ResponseText.isMarkup(responseStr)) {
            if (callback != null) {
                String errorMsg = "";
                int errorCode = HttpErrors.getCode(responseStr);
                if (errorCode > 0) {
                    errorMsg = HttpErrors.getMessage(manager.context, errorCode);
                }
                callback.onError(-6, errorMsg);
            }
            return;
        }
        if (ResponseText.isNotEmpty(responseStr)) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.has("error_code")) {
                    int errorCode = jsonObject.getInt("error_code");
                    // Code 104 with a bind_account field first delivers a TempUser holding only
                    // that account. It then still falls through to onError(-31), so the callback
                    // receives both calls.
                    if (errorCode == 104) { // 设备已经绑定
                        if (jsonObject.has("bind_account")) {
                            String bindAccount = jsonObject.getString("bind_account");
                            if (callback != null) {
                                callback.onSuccess(new TempUser("", "", bindAccount));
                            }
                        }
                    }
                    if (callback != null) {
                        // Every server error ends here as -31 with the text from getErrorText; for
                        // example, 106 gives the no-account text.
                        callback.onError(-31, "" + manager.getErrorText(errorCode));
                    }
                    return;
                } else {
                    if (jsonObject.has("suid")) {
                        String suid = jsonObject.getString("suid");
                        String username = "";
                        if (jsonObject.has("username")) {
                            username = jsonObject.getString("username");
                        }
                        // A TempUser is built only from a present, non-empty suid. An empty suid
                        // yields onSuccess(null) instead of an error.
                        if (ResponseText.isNotEmpty(suid)) {
                            if (callback != null) {
                                callback.onSuccess(new TempUser(suid, username, ""));
                            }
                        } else {
                            Log.i("", "temp suid is empty");
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached for an empty body, invalid JSON, or JSON with neither error_code nor suid, all
        // reported as -99 with no message.
        if (callback != null) {
            callback.onError(-99, "");
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        logFailure("temp", error, msg);
        if (isCancelled()) {
            return;
        }
        String errorMsg = "网络错误";
        // The transport message is checked for an HTTP error code, and without a positive one the
        // generic network error text is kept. Every transport failure is reported as -5.
        int errorCode = HttpErrors.getCode(msg);
        if (errorCode > 0) {
            errorMsg = HttpErrors.getMessage(manager.context, errorCode);
        }
        if (callback != null) {

            callback.onError(-5, errorMsg);
        }
    }
}
