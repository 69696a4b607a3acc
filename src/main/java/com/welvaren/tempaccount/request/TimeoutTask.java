/*
 * Runnable that fires a TempLoginCallback's onTimeout at most once. It checks its own cancelled
 * flag and the manager's isDestroyed just before firing, so either one stops it even after it was
 * posted.
 */
package com.welvaren.tempaccount.request;

import com.welvaren.tempaccount.request.callback.TempLoginCallback;

/** The timeout scheduleTempLogin posts: tells its callback unless cancelled or the manager is released. */
class TimeoutTask implements Runnable {

    private final TempAccountManager manager;
    private final TempLoginCallback callback;
    /**
     * volatile, so a cancel() from another thread is seen by run().
     */
    private volatile boolean cancelled;

    TimeoutTask(TempAccountManager manager, TempLoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled || manager.isDestroyed()) {
            return;
        }
        // Marked done before calling out, so a second run() of the same task never fires the
        // callback twice.
        cancelled = true;
        if (callback != null) {
            callback.onTimeout();
        }
    }
}
