/*
 * Receives fetchTempKey's result: either the key id or an error code with its message.
 */
package com.welvaren.tempaccount.request.callback;

/** The answer of fetchTempKey. */
public interface KeyCallback {

    void onKeyReceived(String sykeyId);

    void onError(int errorCode, String message);
}
