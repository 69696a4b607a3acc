/*
 * Holds the fixed client id and secret constants, plus one instance per application that carries
 * the stored device id. getInstance builds that instance from the application context; through
 * DeviceKeyStore, this also creates the device id and key on first use. addCommonParams then
 * appends client_id, did and model to a request's parameters. isSupported checks for MD5, which
 * SignUtils needs.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.os.Build;

import com.welvaren.xutils.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** This app's client id and secrets, and the device fields every temp-account request carries. */
public class DeviceInfo {

    public static final String CLIENT_ID = "temp_sdk";
    /** Shared with the backend, which signs the same way to check a request. */
    public static final String SIGN_SECRET = "t3mp-acc0unt-sign";
    public static final String APP_SECRET = "t3mp-acc0unt-app";

    /**
     * Replaced whenever a different application context arrives, so it holds only the latest one.
     */
    private static DeviceInfo instance;

    private final Context context;
    public final String deviceId;

    private DeviceInfo(Context context) {
        this.context = context;
        // Read once; a later change to the stored id is not seen by this instance.
        this.deviceId = new DeviceKeyStore(context).getDeviceId();
    }

    /** One per application. */
    public static synchronized DeviceInfo getInstance(Context context) {
        // Using the application context keeps the static instance from holding an Activity, and
        // two activities of one app get the same instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DeviceInfo(app);
        }
        return instance;
    }

    /** Requests are signed with MD5, so a platform without it can't use temp accounts. */
    public static boolean isSupported() {
        try {
            MessageDigest.getInstance("MD5");
            return true;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public void addCommonParams(RequestParams params) {
        params.addQueryStringParameter("client_id", CLIENT_ID);
        // did is the stored device id, which stays fixed for this installation.
        params.addQueryStringParameter("did", deviceId);
        params.addQueryStringParameter("model", Build.MODEL);
    }
}
