/*
 * Shows toasts only while JoyLogger debug mode is on. Each toast is posted to a Handler on the
 * main looper, so callers may run on any thread.
 */
package com.calrevia.sdkbase.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class JoyToastUtils {

    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void showShortMessage(final Context context, final String text) {
        showMessage(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(final Context context, final String text) {
        showMessage(context, text, Toast.LENGTH_LONG);
    }

    private static void showMessage(final Context context, final String text, final int length) {
        if (!JoyLogger.isDebug())
            return;

        // The handler field is public and not final, so it is recreated here if something set it
        // to null.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Posting instead of showing directly keeps Toast creation on the main thread even for
        // background callers.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, length).show();
            }
        });
    }

    private JoyToastUtils() {
        super();

        throw new IllegalStateException("Utility class");
    }
}
