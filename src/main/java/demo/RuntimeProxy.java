/*
 * Answers the engine's requests to its host activity: laya_get_value knows only the cache
 * directory, and stopping the engine finishes the activity.
 */
package demo;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * What the engine asks of the activity that hosts it.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public String laya_get_value(String key) {
        // The key is matched ignoring case, and every other key gives null.
        if ("CacheDir".equalsIgnoreCase(key)) {
            return mActivity.getCacheDir().getAbsolutePath();
        }
        return null;
    }

    @Override
    public void laya_stop_game_engine() {
        mActivity.finish();
    }
}
