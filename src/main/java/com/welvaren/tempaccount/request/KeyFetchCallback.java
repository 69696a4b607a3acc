/*
 * Handles the HTTP response to TempAccountManager.fetchTempKey and turns it into at most one
 * KeyCallback outcome per response. That outcome is either onKeyReceived with the server's sykey
 * or onError with a negative code. Cancelled requests produce no callback, and nothing is reported
 * when callback is null.
 */
package com.welvaren.tempaccount.request;

import android.text.TextUtils;

import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.tempaccount.request.callback.KeyCallback;
import com.welvaren.tempaccount.util.TempLog;
import com.welvaren.xutils.HttpErrors;
import com.welvaren.xutils.ResponseText;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class KeyFetchCallback extends HttpCallback {

    final KeyCallback callback;
    final TempAccountManager manager;

    KeyFetchCallback(TempAccountManager manager, KeyCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        TempLog.i("getKeyFromNet = " + getUrl());
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        // The cancel check comes after super.onSuccess, so the base-class handling still runs for
        // cancelled requests.
        if (isCancelled()) {
            return;
        }
        String responseStr = (String) responseInfo.result;
        TempLog.i("getKeyFromNet succeed = " + responseStr);
        // A markup body instead of JSON is treated as a network-side failure with code -6. A
        // localized message is appended only when HttpErrors finds a positive code in the body.
        if (ResponseText.isMarkup(responseStr)) {
            if (callback != null) {
                String errorMsg = "";
                int errorCode = HttpErrors.getCode(responseStr);
                if (errorCode > 0) {
                    errorMsg = HttpErrors.getMessage(manager.context, errorCode);
                }
                callback.onError(-6, "get data failed, please check your network\n" + errorMsg);
            }
            return;
        }
        if (ResponseText.isNotEmpty(responseStr)) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // A server-reported error maps to -21 carrying error_msg, or an empty message when
                // that field is absent.
                if (jsonObject.has("error_code")) {
                    String errorMsg = "";
                    if (jsonObject.has("error_msg")) {
                        errorMsg = jsonObject.getString("error_msg");
                    }
                    if (callback != null) {

                        callback.onError(-21, errorMsg);
                    }
                } else {
                    // getString throws if sykey is missing, which lands in the catch and ends as
                    // -99 with the raw body.
                    String sykey = jsonObject.getString("sykey");
                    if (callback != null) {
                        if (TextUtils.isEmpty(sykey)) {
                            callback.onError(-22, "the key from net is empty");
                            return;
                        }
                        callback.onKeyReceived(sykey);
                    }
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty body or unparsable JSON, with the raw response text passed as the
        // message.
        if (callback != null) {
            callback.onError(-99, responseStr);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        // Logged before the cancel check, so cancelled failures still appear in the logs.
        // Otherwise the failure is reported as -5 with the transport message.
        logFailure("tempAccount", error, msg);
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.onError(-5, msg);
        }
    }
}
