/*
 * Declares the temp-account operations a caller drives. KeyRequest chains fetchTempKey and then
 * tempLogin. scheduleTempLogin, with TimeoutTask, gives a login a deadline that cancel() or
 * release() stops. isDestroyed tells the timeout whether to fire. Device id, key lookup and
 * stored-token clearing are local operations alongside the network calls.
 */
package com.welvaren.tempaccount.request;

import com.welvaren.tempaccount.request.callback.KeyCallback;
import com.welvaren.tempaccount.request.callback.KeyTransformCallback;
import com.welvaren.tempaccount.request.callback.LoginCallback;
import com.welvaren.tempaccount.request.callback.TempLoginCallback;

/**
 * Temporary device accounts: the device's id and key, the temp-account API and a login timeout.
 * Network answers reach their callbacks on the main thread.
 */
public interface TempAccountService {

    /** Whether this device can sign requests. */
    boolean isSupported();

    /** True after release() until the next cancel(). */
    boolean isDestroyed();

    /** Stops the pending timeout and every request under way. */
    void cancel();

    /** cancel(), then marks the service destroyed. */
    void release();

    /** Calls tempAccountCallback.onTimeout() after timeout ms unless cancelled first. */
    void scheduleTempLogin(long timeout, TempLoginCallback tempAccountCallback);

    /** This device's id, made on first use and kept. */
    String getDeviceId();

    /** This device's key, made with its id. */
    String getDeviceKey();

    /** The key stored under keyId, or null when there is none. */
    String getKeyById(String keyId);

    /** Asks the backend for this device's key id. */
    void fetchTempKey(KeyCallback keyCallback);

    /** Logs in with a device key: the device's temp account. */
    void tempLogin(String sykey, LoginCallback loginCallback);

    /** Resolves a game key into its client_id and client_key. */
    void transformKey(String gamekey, KeyTransformCallback keyTransformCallback);

    /**
     * Returns the app secret as a String; no further contract is declared here.
     */
    String getAppSecret();

    /** Empties the stored temp and normal tokens. */
    void clearTempAccount();
}
