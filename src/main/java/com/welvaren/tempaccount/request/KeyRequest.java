/*
 * Chains the asynchronous steps of a temp login. start() asks the service for the key id and hands
 * it a KeyCallbackAdapter bound to this request. startFetchKey and onKeyResolved are the
 * package-level entry points through which that answer comes back.
 */
package com.welvaren.tempaccount.request;

import com.welvaren.tempaccount.request.callback.LoginCallback;

/**
 * Logs this device into its temp account: fetches the key id from the backend, looks up the
 * stored key for it and logs in with that key (see KeyCallbackAdapter). Every outcome reaches
 * loginCallback.
 */
public class KeyRequest {

    final TempAccountService tempAccountService;
    final LoginCallback loginCallback;

    public KeyRequest(TempAccountService tempAccountService, LoginCallback loginCallback) {
        this.tempAccountService = tempAccountService;
        this.loginCallback = loginCallback;
    }

    public void start() {
        // Returns at once; nothing more happens until the service answers.
        tempAccountService.fetchTempKey(new KeyCallbackAdapter(this));
    }

    /** Ends the request with the key fetch's error. */
    void startFetchKey(int code, String msg) {
        // With a null loginCallback the error is dropped silently.
        if (loginCallback != null) {
            loginCallback.onError(code, msg);
        }
    }

    /** A key found for the fetched id logs in; none ends the request with onSuccess(null). */
    void onKeyResolved(String key) {
        if (key != null) {
            // loginCallback is passed straight on, so the login's own success or error ends the
            // request.
            tempAccountService.tempLogin(key, loginCallback);
        } else if (loginCallback != null) {
            loginCallback.onSuccess(null);
        }
    }
}
