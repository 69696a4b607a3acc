/*
 * Gathers device and app facts as plain values. Most calls read build constants, the default
 * locale, display metrics, secure settings or a system service directly. getUUID instead keeps its
 * id in the "device" preferences table through SharedPreferencesUtils. The methods stand alone and
 * need no call order. A lookup that can fail for lack of permission falls back to "" or
 * Build.UNKNOWN instead of throwing.
 */
package com.calrevia.sdkbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts the SDK sends with its requests. Calls taking a Context give "" when it is null.
 */
public final class DevicesUtils {
    /**
     * Preferences file and key under which getUUID keeps the installation id.
     */
    private static final String TABLE_NAME = "device";
    private static final String UUID_KEY = "uuid";

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for
     * this installation.
     */
    public static synchronized String getUUID(Context context) {
        if (context == null) {
            return "";
        }
        // readString gives "" for an unset key, so "" here means no id yet. The method is
        // synchronized on the class, so two first calls can't each make and store a different id.
        String uuid = SharedPreferencesUtils.readString(context, TABLE_NAME, UUID_KEY);
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Written back at once, so every later call reads this same value.
            SharedPreferencesUtils.writeString(context, TABLE_NAME, UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * "wifi", "mobile", "other" for another connected network, or "none".
     */
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated like no active network and gives "none".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Only the legacy type constants are mapped; an Ethernet or VPN connection, for
            // example, falls to "other".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "other";
            }
        } catch (SecurityException e) {
            // A missing network-state permission ends here with "" rather than "none", so unknown
            // and disconnected give different answers.
            JoyLogger.e(DevicesUtils.class, "getNetworkState(): " + e.getMessage());
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service and a null name both give "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Screen size in pixels, as "width*height".
     */
    public static String getRatio(Context context) {
        if (context == null) {
            return "";
        }
        // Reads the Resources' display metrics; for example, 1080 by 2340 pixels gives
        // "1080*2340".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The hardware serial, or Build.UNKNOWN when the app may not read it.
     */
    public static String getSerial() {
        try {
            // From API 26 (O) the serial comes from Build.getSerial(), which throws
            // SecurityException without permission. Older releases read the Build.SERIAL field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    public static String getAndroidID(Context context) {
        if (context == null) {
            return "";
        }
        // A null from the settings provider becomes "", so callers never see null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLanguage() {
        // Language and country come from the process default Locale, not from a Context's
        // configuration.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    private DevicesUtils() {
        super();

        // Throws even when reached by reflection, so no instance is ever made.
        throw new IllegalStateException("Utility class");
    }
}
