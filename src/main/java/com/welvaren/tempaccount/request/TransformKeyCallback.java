/*
 * Parses the game-key lookup response requested by TempAccountManager.transformKey. It reports
 * either onTransformed with a client id and key, or onError with a negative code. Success is
 * signalled inside error_code, so a response without error_code is itself an error. Cancelled
 * requests produce no callback.
 */
package com.welvaren.tempaccount.request;

import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.tempaccount.request.callback.KeyTransformCallback;
import com.welvaren.xutils.HttpErrors;
import com.welvaren.xutils.ResponseText;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import com.welvaren.tempaccount.util.TempLog;

import org.json.JSONException;
import org.json.JSONObject;

class TransformKeyCallback extends HttpCallback {

    final KeyTransformCallback callback;
    final TempAccountManager manager;

    TransformKeyCallback(TempAccountManager manager, KeyTransformCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        TempLog.i("transform key = " + getUrl());
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        if (isCancelled()) {
            return;
        }
        String responseStr = (String) responseInfo.result;
        TempLog.i("transform key succeed = " + responseStr);
        // Markup instead of JSON is reported as -6. A localized HTTP message is added only when
        // HttpErrors finds a positive code.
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

        if (!ResponseText.isEmpty(responseStr)) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.has("error_code")) {
                    int errorCode = jsonObject.getInt("error_code");
                    // 2000 is the success code here. The credentials sit in a nested msg object,
                    // and a missing field throws into the catch below, which gives -99.
                    if (errorCode == 2000) {
                        JSONObject msgObject = jsonObject.getJSONObject("msg");
                        String clientId = msgObject.getString("client_id");
                        String clientKey = msgObject.getString("client_key");
                        if (callback != null) {
                            callback.onTransformed(clientId, clientKey);
                            return;
                        }
                    } else {
                        if (callback != null) {
                            // Any other code becomes -41 with the getGameErrorText text; for
                            // example, 1004 gives the no-mapping text.
                            callback.onError(-41, manager.getGameErrorText(errorCode));
                            return;
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-41, "result is not expect");
                        return;
                    }
                }
                // Only reached when callback is null, in which case the response is ignored.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike KeyFetchCallback, a parse failure here ends immediately as -99 with an
                // empty message.
                if (callback != null) {
                    callback.onError(-99, "");
                }
                return;
            }
        }

        // An empty body is reported as -41 with no message.
        if (callback != null) {
            callback.onError(-41, "");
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
        // Transport failures get the generic network text unless msg carries a positive HTTP code,
        // and are always reported as -5.
        int errorCode = HttpErrors.getCode(msg);
        if (errorCode > 0) {
            errorMsg = HttpErrors.getMessage(manager.context, errorCode);
        }
        if (callback != null) {

            callback.onError(-5, errorMsg);
        }
    }
}
