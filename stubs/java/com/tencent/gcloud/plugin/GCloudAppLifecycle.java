/*
 * Stand-in for GCloud's activity lifecycle dispatcher, which can't be had here: observers are
 * added by class name and receive onCreate.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /** What an observer added by name implements. */
    public interface Observer {
        void onCreate(Activity activity, Bundle savedInstanceState);
    }

    private final List<Observer> observers = new ArrayList<>();

    private GCloudAppLifecycle() {
    }

    /** Adds a new instance of the named class once; a class that is missing or no Observer is logged and skipped. */
    public synchronized void addObserverByName(String className) {
        for (Observer o : observers) {
            if (o.getClass().getName().equals(className)) {
                return;
            }
        }
        try {
            observers.add((Observer) Class.forName(className).newInstance());
        } catch (Exception e) {
            Log.w("GCloudAppLifecycle", "no lifecycle observer " + className + ": " + e);
        }
    }

    public synchronized void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Observer o : observers) {
            o.onCreate(activity, savedInstanceState);
        }
    }
}
