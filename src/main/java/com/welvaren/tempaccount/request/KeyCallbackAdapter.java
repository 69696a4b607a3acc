/*
 * Feeds key-fetch results back into the owning KeyRequest. Errors and unusable keys go to
 * owner.startFetchKey, a missing stored key goes to onKeyResolved(null), and a usable key starts a
 * temp login with the owner's login callback.
 */
package com.welvaren.tempaccount.request;

import com.welvaren.tempaccount.request.callback.KeyCallback;
import com.welvaren.tempaccount.util.TempLog;

class KeyCallbackAdapter implements KeyCallback {

    final KeyRequest owner;

    KeyCallbackAdapter(KeyRequest request) {
        this.owner = request;
    }

    @Override
    public void onError(int errorCode, String message) {
        TempLog.e("get key failed : " + message);
        owner.startFetchKey(errorCode, message);
    }

    @Override
    public void onKeyReceived(String sykeyId) {
        String rawKey = owner.tempAccountService.getKeyById(sykeyId);
        if (rawKey == null) {
            owner.onKeyResolved(null);
            return;
        }
        // An empty string or the literal text "null", in any case, is treated as a failed decode
        // and reported with code -20.
        if (rawKey.length() == 0 || rawKey.equalsIgnoreCase("null")) {
            owner.startFetchKey(-20, "use net key decode failed");
            return;
        }
        owner.tempAccountService.tempLogin(rawKey, owner.loginCallback);

    }
}
