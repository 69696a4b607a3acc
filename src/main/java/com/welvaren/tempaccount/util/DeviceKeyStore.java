/*
 * Keeps one device id and its key in a private preferences file. getDeviceId makes both on its
 * first call, and getDeviceKey and getKeyById then read keys stored under "key_" plus an id. Any
 * number of instances share the file and the class-level lock.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's id and key, made together on first use and kept in the app's preferences; the
 * key is stored under the device id.
 */
public class DeviceKeyStore {

    private static final String PREFS = "temp_account_device";
    private static final String DEVICE_ID = "device_id";
    private static final String KEY_PREFIX = "key_";

    private final SharedPreferences prefs;

    public DeviceKeyStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        // The lock is on the class, not the instance, so separate DeviceKeyStore objects on the
        // same file can't both make an id.
        synchronized (DeviceKeyStore.class) {
            String deviceId = prefs.getString(DEVICE_ID, null);
            if (deviceId == null) {
                // With the dashes removed, the id is 32 hex characters; the key is made the same
                // way.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                String key = UUID.randomUUID().toString().replace("-", "");
                // Id and key go in one edit, so neither is stored without the other. commit()
                // writes synchronously, so both are on disk before the id is returned.
                prefs.edit().putString(DEVICE_ID, deviceId).putString(KEY_PREFIX + deviceId, key).commit();
            }
            return deviceId;
        }
    }

    public String getDeviceKey() {
        return getKeyById(getDeviceId());
    }

    /** The key stored under keyId, or null when this device has none for it. */
    public String getKeyById(String keyId) {
        // An id never stored on this device gives null, because prefs has no such key.
        return prefs.getString(KEY_PREFIX + keyId, null);
    }
}
