/*
 * Tracks each callback in a static set from construction until onSuccess or onFailure, so
 * cancelAll can reach every request in flight. HttpUtils gives each callback its URL and, before
 * connecting, its connection. setConnection and cancel share the object lock, so a cancel either
 * sees the connection and disconnects it or makes setConnection refuse. A subclass overriding
 * onSuccess or onFailure without calling super leaves the callback in the set until the next
 * cancelAll.
 */
package com.welvaren.tempaccount.request.callback;

import com.welvaren.tempaccount.util.TempLog;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The answer of one HttpUtils request, on the main thread. A callback is under way from its
 * making until it gets onSuccess or onFailure; cancelAll stops all those and marks them
 * cancelled.
 */
public abstract class HttpCallback {

    /**
     * Concurrent set, so callbacks can be added from any thread and iterated in cancelAll while
     * others are removed, without ConcurrentModificationException.
     */
    private static final Set<HttpCallback> UNDER_WAY =
            Collections.newSetFromMap(new ConcurrentHashMap<HttpCallback, Boolean>());

    private volatile boolean cancelled;
    private volatile String url;
    /**
     * Guarded by the object lock; it is read and written only in the two synchronized methods.
     */
    private HttpURLConnection connection;

    public HttpCallback() {
        UNDER_WAY.add(this);
    }

    /** Cancels every request under way; an open connection is closed. */
    public static void cancelAll() {
        for (HttpCallback callback : UNDER_WAY) {
            // Removed first, so a later cancelAll won't cancel it again.
            UNDER_WAY.remove(callback);
            callback.cancel();
        }
    }

    private synchronized void cancel() {
        cancelled = true;
        // A connection set before the cancel is disconnected here, ending its request early.
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getUrl() {
        return url;
    }

    /** Set by HttpUtils: the full URL of the request. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** Set by HttpUtils before connecting; false when already cancelled, so it doesn't connect. */
    public synchronized boolean setConnection(HttpURLConnection connection) {
        if (cancelled) {
            return false;
        }
        this.connection = connection;
        return true;
    }

    public void onStart() {
    }

    public void onSuccess(ResponseInfo responseInfo) {
        UNDER_WAY.remove(this);
    }

    public void onFailure(HttpException error, String msg) {
        UNDER_WAY.remove(this);
    }

    protected void logSuccess(String tag, ResponseInfo responseInfo) {
        // responseInfo.result is the whole body, so every answer goes to the log in full.
        TempLog.i(tag + " <- " + url + " : " + responseInfo.result);
    }

    protected void logFailure(String tag, HttpException error, String msg) {
        // Failures caused by cancellation are marked, so they can be told apart from network
        // errors in the log.
        TempLog.e(tag + " failed " + url + (cancelled ? " (cancelled)" : "") + " : " + msg);
    }
}
