/*
 * Static logging helpers that tag each message with a fixed prefix plus the calling class's simple
 * name. Info output is printed only when the global debug flag is set. Errors always print, and
 * when a throwable is given they are also reported to Bugly if that library can be found by
 * reflection.
 */
package com.calrevia.sdkbase.util;

import android.util.Log;

import java.lang.reflect.Method;

public final class JoyLogger {
    private static final String LOG_TAG = "CalreviaSDK ";

    private static boolean IS_DEBUG = false;
    /**
     * Starts true and is cleared after the first failed reflective lookup, so later errors skip
     * the lookup for the rest of the process.
     */
    private static boolean BUGLY_AVAILABLE = true;

    public static void setIsDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    public static boolean isDebug(){
        return IS_DEBUG;
    }

    public static void i(Class clazz, String msg) {
        if (!IS_DEBUG)
            return;
        String className = clazz.getSimpleName();
        Log.i(LOG_TAG + className, msg);
    }

    public static void e(Class clazz, String msg) {

        String className = clazz.getSimpleName();
        Log.e(LOG_TAG + className, msg);
    }

    public static void e(Class clazz, String msg, Throwable e) {
        // With a null throwable nothing is logged at all, not even msg.
        if (e != null) {
            String className = clazz.getSimpleName();

            Log.e(LOG_TAG + className, msg, e);

            // 若集成了 Bugly，通过反射上报异常
            if (BUGLY_AVAILABLE) {
                try {
                    Class crashReportClz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                    Method postCatchedException = crashReportClz.getDeclaredMethod("postCatchedException",Throwable.class);
                    postCatchedException.invoke(crashReportClz,e);
                } catch (Exception e1) {
                    Log.e(LOG_TAG, "Get CrashReport Class Error:" + e1.getMessage());
                    BUGLY_AVAILABLE = false;
                }

            }
        }

    }

    private JoyLogger() {
        super();

        throw new IllegalStateException("Utility class");
    }
}
