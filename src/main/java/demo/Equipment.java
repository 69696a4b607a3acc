/*
 * Reports device facts from build constants and the package manager: an emulator guess, a display
 * name and the app's version code. getVersionCode reads MainActivity's static context, so that
 * context must be set before it is called.
 */
package demo;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device facts sent to the game with JSBridge.sendEquipmentInfo.
 */
public class Equipment {

    /**
     * Emulators report generic builds, their SDK product names or the goldfish/ranchu hardware.
     */
    public boolean isSimulator() {
        // Any single match counts; for example, a Build.PRODUCT containing "sdk" on its own makes
        // this true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public String getDeviceName() {
        // Manufacturer and model are joined with a space, with their case unchanged.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The installed version code of this app, or 0 when the package can't be read.
     */
    public int getVersionCode() {
        try {
            // versionCode is the int field, and flags 0 asks for no extra package data.
            return MainActivity.mContext.getPackageManager()
                    .getPackageInfo(MainActivity.mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
