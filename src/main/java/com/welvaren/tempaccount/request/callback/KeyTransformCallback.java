/*
 * Receives transformKey's result: the client id and key, or an error code and message.
 */
package com.welvaren.tempaccount.request.callback;

/** The answer of transformKey. */
public interface KeyTransformCallback {

    void onTransformed(String clientId, String clientKey);

    void onError(int errorCode, String message);
}
