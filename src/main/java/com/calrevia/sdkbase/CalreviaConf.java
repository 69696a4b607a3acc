/*
 * Holds one process-wide store of SDK settings, session data and device details, built around a
 * weak reference to the host activity. init stores that reference, copies the app's manifest
 * meta-data into a static Bundle once, and records the game code, package code and environment,
 * which the getters back-fill from meta-data when they are empty. Device values come from
 * DevicesUtils on first use and are cached in fields, with "" or 0 meaning not loaded yet. Token,
 * language, agreement flag and channels are kept in the "userInfo" preferences table through
 * SharedPreferencesUtils and mirrored in memory. Many methods dereference activityWeakReference,
 * so init must run before them, or they throw NullPointerException.
 */
package com.calrevia.sdkbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.DevicesUtils;
import com.calrevia.sdkbase.util.JoyLogger;
import com.calrevia.sdkbase.util.JoyToastUtils;
import com.calrevia.sdkbase.util.SharedPreferencesUtils;

import java.lang.ref.WeakReference;

public class CalreviaConf {
    private static final String TABLE_NAME = "userInfo";
    private static final String TOKEN_KEY = "token";
    private static final String LANG_KEY = "language";
    private static final String LOGIN_CHANNEL_KEY = "login_channel";
    private static final String CLIENT_CHANNEL_KEY = "client_channel";
    private static final String HAS_AGREE_KEY = "hasAgreed";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CalreviaConf instance = new CalreviaConf();
    /**
     * Static and filled at most once by metaInfoInit, so a second init with another activity
     * reuses the meta-data already loaded.
     */
    private static Bundle metaBundle = new Bundle();

    /**
     * Weak, so this singleton does not keep the activity alive; get() can return null once the
     * activity is collected, and the DevicesUtils and preferences helpers then receive null.
     */
    private WeakReference<Activity> activityWeakReference;
    private UrlDefine urlDefine;

    /**
     * Each cached string uses "" to mean not loaded, so a value that really is empty is fetched
     * again on every call.
     */
    private String curLang = "";
    private String token = "";
    private String deviceID = "";
    private String deviceCarrier = "";
    private String deviceUA = "";
    private String deviceOS = "";
    private String deviceRatio = "";
    private String deviceSerial = "";
    private String androidID = "";
    private String gameCode = "";
    private String packageCode = "";
    private String env = "";
    /**
     * 0 means not loaded, mirroring the "" convention of the string caches.
     */
    private int loginChannel = 0;
    private String clientChannelCode = "";

//======================= STATIC METHOD ============================================

    public static CalreviaConf getInstance() {
        return instance;
    }


    //======================= PUBLIC METHOD ============================================

    public void init(Activity activity, String gameCode, String packageCode, String env) {
        this.activityWeakReference = new WeakReference<Activity>(activity);
        // Loads meta-data before the codes are stored, so that getters falling back to getMetaInfo
        // find it even when the caller passes "" here.
        metaInfoInit(activity);
        this.gameCode = gameCode;
        this.packageCode = packageCode;
        this.env = env;
    }

    /**
     * Built once and cached. Changing env by calling init again has no effect after the first
     * call. An empty env falls back to the Calrevia.Env meta-data.
     */
    public UrlDefine getUrlDefine() {
        if (urlDefine != null) {
            return urlDefine;
        }
        if ("".equals(env)) {
            env = getMetaInfo(MetaDefine.ENV);
        }
        // UrlManager falls back for an env it does not know, so the result here is never null, but
        // its URLs may be bare paths with no domain.
        this.urlDefine = UrlManager.getUrlDefine(env);

        return urlDefine;
    }

    private void metaInfoInit(Context context) {
        // Loads only while the bundle is empty; if the manifest declares no meta-data, every init
        // tries again.
        if (metaBundle.isEmpty()) {
            try {
                // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    if (!appInfo.metaData.isEmpty()) {
                        metaBundle.putAll(appInfo.metaData);
                    }
                }
            } catch (Exception e) {
                // A failed lookup is logged and swallowed, leaving the bundle empty, so
                // getMetaInfo and getIntMetaData then return their defaults.
                JoyLogger.e(CalreviaConf.class, "metaInfoInit()", e);
            }
        }
    }

    public String getMetaInfo(String name) {
        if (metaBundle.isEmpty()) {
            JoyLogger.e(CalreviaConf.class, "metaBundle is empty");
            return "";
        }

        // Bundle.getString gives null for a missing key and also for a non-String value, such as a
        // meta-data value the manifest parser stored as an integer; both cases end up returning
        // "".
        String value = metaBundle.getString(name);
        if (value == null) {
            JoyLogger.e(CalreviaConf.class, "Get meta infor error, please check your AndroidManifest.xml for meta:" + name);
            return "";
        }
        return value;
    }

    public int getIntMetaData(String name) {
        if (metaBundle.isEmpty()) {
            JoyLogger.e(CalreviaConf.class, "metaBundle is empty");
            return 0;
        }

        // getInt returns 0 both for a missing key and for a non-int value, so a real value of 0
        // also logs the error, though it is still returned.
        int value = metaBundle.getInt(name);
        if (value == 0) {
            JoyLogger.e(CalreviaConf.class, "Get meta infor error, please check your AndroidManifest.xml for meta:" + name);
        }
        return value;
    }

    public String getGameCode() {
        // A code passed to init wins; otherwise the meta-data value is cached, and if that is also
        // missing the field stays "" and the lookup repeats next call.
        if (!"".equals(this.gameCode)) {
            return this.gameCode;
        }

        this.gameCode = getMetaInfo(MetaDefine.GAME_CODE);
        return this.gameCode;
    }

    public String getPackageCode() {
        if (!"".equals(this.packageCode)) {
            return this.packageCode;
        }

        this.packageCode = getMetaInfo(MetaDefine.PACKAGE_CODE);
        return this.packageCode;
    }

    public String getDeviceID() {
        if (!"".equals(this.deviceID)) {
            return this.deviceID;
        }

        // Cached after the first call, so a later init with another activity does not change the
        // ID.
        this.deviceID = DevicesUtils.getUUID(activityWeakReference.get());
        return this.deviceID;
    }

    public String getDeviceNet() {
        // Not cached, since the network state can change between calls.
        return DevicesUtils.getNetworkState(activityWeakReference.get());
    }

    public String getDeviceCarrier() {
        if (!"".equals(this.deviceCarrier)) {
            return this.deviceCarrier;
        }

        this.deviceCarrier = DevicesUtils.getOperatorName(activityWeakReference.get());
        return this.deviceCarrier;
    }

    public String getDeviceUA() {
        if (!"".equals(this.deviceUA)) {
            return this.deviceUA;
        }

        // For example, manufacturer M and model X1 give "M_X1".
        this.deviceUA = DevicesUtils.getManufacturer() + "_" + DevicesUtils.getModel();
        return this.deviceUA;
    }

    public String getDeviceOS() {
        if (!"".equals(this.deviceOS)) {
            return this.deviceOS;
        }

        // If getSdkVersion yields 30, the cached value is "android_30".
        this.deviceOS = "android_" + DevicesUtils.getSdkVersion();
        return this.deviceOS;
    }

    public String getDeviceRatio() {
        if (!"".equals(this.deviceRatio)) {
            return this.deviceRatio;
        }

        this.deviceRatio = DevicesUtils.getRatio(activityWeakReference.get());
        return this.deviceRatio;
    }

    public String getDeviceSerial() {
        if ("".equals(this.deviceSerial)) {
            this.deviceSerial = DevicesUtils.getSerial();
        }
        return this.deviceSerial;
    }

    public String getAndroidID() {
        if ("".equals(this.androidID)) {
            this.androidID = DevicesUtils.getAndroidID(activityWeakReference.get());
        }
        return this.androidID;
    }

    public boolean isTokenExist() {
        // Goes through getToken so that the first check also loads a token saved by an earlier
        // session.
        return !("".equals(this.getToken()));
    }

    public String getToken() {
        if (!"".equals(this.token)) {
            return this.token;
        }

        this.token = SharedPreferencesUtils.readString(activityWeakReference.get(), TABLE_NAME, TOKEN_KEY);
        // Logs only whether a token exists, never the token itself.
        JoyLogger.i(CalreviaConf.class, "token exist:" + !"".equals(this.token));

        return this.token;
    }

    public void setToken(String token) {
        // Memory and storage are updated together, so getToken returns the new value without
        // reading preferences.
        this.token = token;
        SharedPreferencesUtils.writeString(activityWeakReference.get(), TABLE_NAME, TOKEN_KEY, token);
    }
    public void cleanToken(){
        // Resetting the field matters as much as removing the key: with a stale in-memory token,
        // getToken would keep returning it.
        this.token = "";
        SharedPreferencesUtils.remove(activityWeakReference.get(), TABLE_NAME, TOKEN_KEY);
    }

    public boolean hasAgreed() {
        // Not cached; each call reads preferences.
        return SharedPreferencesUtils.readBool(activityWeakReference.get(), TABLE_NAME, HAS_AGREE_KEY);
    }

    public void setAgreed(){
        // Only ever stores true; nothing in this class clears the flag.
        SharedPreferencesUtils.writeBool(activityWeakReference.get(), TABLE_NAME, HAS_AGREE_KEY, true);
    }

    public String getLang() {
        if (!"".equals(this.curLang)) {
            return this.curLang;
        }

        // Returns "" without caching, so a call after init tries again.
        if (activityWeakReference.get() == null) {
            JoyLogger.e(CalreviaConf.class, "CalreviaProxy mainActivity is null, please init first");
            return "";
        }

        this.curLang = SharedPreferencesUtils.readString(activityWeakReference.get(), TABLE_NAME, LANG_KEY);
        // With nothing stored, the device language is used: language "zh" with country "CN"
        // becomes "zh-cn", while other languages keep the bare code such as "en". The result is
        // saved, so later device locale changes do not affect it.
        if (this.curLang.equals("")) {
            this.curLang = DevicesUtils.getLanguage();
            if (this.curLang.equals("zh")) {
                this.curLang += "-" + DevicesUtils.getCountry().toLowerCase();
            }

            JoyLogger.i(CalreviaConf.class, "language from device:" + this.curLang);
            SharedPreferencesUtils.writeString(activityWeakReference.get(), TABLE_NAME, LANG_KEY, this.curLang);
        }

        return this.curLang;
    }

    public void setLang(String lang) {
        // With no activity the new language is dropped entirely, not even kept in memory.
        if (activityWeakReference.get() == null) {
            JoyLogger.e(CalreviaConf.class, "CalreviaProxy mainActivity is null, please init first");
            return;
        }

        JoyLogger.i(CalreviaConf.class, "setLang:" + lang);
        this.curLang = lang;
        SharedPreferencesUtils.writeString(activityWeakReference.get(), TABLE_NAME, LANG_KEY, this.curLang);
    }

    public String getPackageName() {
        return DevicesUtils.getPackageName(activityWeakReference.get());
    }

    public void setClientChannelCode(String channel) {
        this.clientChannelCode = channel;
        // Persisted with the field so getClientChannelCode can restore it after a restart.
        SharedPreferencesUtils.writeString(activityWeakReference.get(), TABLE_NAME, CLIENT_CHANNEL_KEY, this.clientChannelCode);
    }

    public String getClientChannelCode() {
        if ("".equals(this.clientChannelCode)) {
            // Read from preferences only while the field is "", so a value set in this process
            // takes precedence.
            this.clientChannelCode = SharedPreferencesUtils.readString(activityWeakReference.get(), TABLE_NAME, CLIENT_CHANNEL_KEY);
        }
        return this.clientChannelCode;
    }


    public void setLoginChannel(int channel) {
        this.loginChannel = channel;
        SharedPreferencesUtils.writeInt(activityWeakReference.get(), TABLE_NAME, LOGIN_CHANNEL_KEY, this.loginChannel);
    }

    public int getLoginChannel() {
        // If the stored value is also 0, preferences are read and logged again on every call.
        if (this.loginChannel == 0) {
            this.loginChannel = SharedPreferencesUtils.readInt(activityWeakReference.get(), TABLE_NAME, LOGIN_CHANNEL_KEY);
            JoyLogger.i(CalreviaConf.class, "get last loginChannel from Preferences:" + this.loginChannel);
        }
        return this.loginChannel;
    }

    public void showLoginSuccessToast(String msg) {
        // An empty name shows no toast.
        if ("".equals(msg)) {
            return;
        }

        // msg is inserted into the localized login-success pattern from LanguageManager before it
        // is shown as a short toast.
        msg = String.format(LanguageManager.getInstance().loginSuccess(), msg);
        JoyToastUtils.showShortMessage(activityWeakReference.get(), msg);
        return;
    }

//======================= STATIC CLASS============================================

    public static class MetaDefine {
        /**
         * Names of manifest meta-data entries read through getMetaInfo.
         */
        public static final String GAME_CODE = "Calrevia.GameCode";
        public static final String PACKAGE_CODE = "Calrevia.PackageCode";
        public static final String PAY_CHANNEL = "Calrevia.PayChannel";
        /**
         * Package-private, so only code in this package reads the environment key, as getUrlDefine
         * does.
         */
        static final String ENV = "Calrevia.Env";

    }


}
