/*
 * Receives a temp login's outcome: a TempUser, possibly null, or an error code and message.
 */
package com.welvaren.tempaccount.request.callback;

import com.welvaren.tempaccount.TempUser;

/** The answer of a temp login. user may be null (no key or no suid for this device). */
public interface LoginCallback {

    void onSuccess(TempUser user);

    void onError(int errorCode, String message);
}
