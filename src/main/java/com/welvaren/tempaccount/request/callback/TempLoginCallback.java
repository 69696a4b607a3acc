/*
 * Single-method callback that TimeoutTask runs when a scheduled login deadline passes.
 */
package com.welvaren.tempaccount.request.callback;

/** Told when the time given to scheduleTempLogin has run out. */
public interface TempLoginCallback {

    void onTimeout();
}
