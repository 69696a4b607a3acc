/*
 * Reads and writes single String, int and boolean values in named private preference files. Each
 * call resolves its file through table(), which is the one null check: a null Context is logged,
 * reads then give their default and writes do nothing. Writes use apply(), so the in-memory value
 * changes at once and reaches disk later. A read right after a write in the same process therefore
 * sees the new value.
 */
package com.calrevia.sdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's private preferences, one file per table. Reads give "", 0 or false
 * when the value is unset or the context is null; writes with a null context are dropped.
 */
public final class SharedPreferencesUtils {

    public static String readString(Context context, String table, String key) {
        SharedPreferences sp = table(context, table);
        // getString gives "" for an unset key, so a stored "" and an unset key read the same.
        return sp == null ? "" : sp.getString(key, "");
    }

    public static int readInt(Context context, String table, String key) {
        SharedPreferences sp = table(context, table);
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    public static boolean readBool(Context context, String table, String key) {
        SharedPreferences sp = table(context, table);
        // && short-circuits, so a null table gives false without calling getBoolean.
        return sp != null && sp.getBoolean(key, false);
    }

    public static void writeString(Context context, String table, String key, String value) {
        SharedPreferences sp = table(context, table);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void writeInt(Context context, String table, String key, int value) {
        SharedPreferences sp = table(context, table);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static void writeBool(Context context, String table, String key, boolean value) {
        SharedPreferences sp = table(context, table);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static void remove(Context context, String table, String key) {
        SharedPreferences sp = table(context, table);
        if (sp != null) {
            // After removal, the next read gives the default again.
            sp.edit().remove(key).apply();
        }
    }

    private static SharedPreferences table(Context context, String table) {
        if (context == null) {
            JoyLogger.e(SharedPreferencesUtils.class, "context is null, table:" + table);
            return null;
        }
        // The table name is the preferences file name, and MODE_PRIVATE keeps the file to this
        // app.
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    private SharedPreferencesUtils() {
        super();

        throw new IllegalStateException("Utility class");
    }
}
