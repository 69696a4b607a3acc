/*
 * Stand-in for MSDK's login, which can't be had here: a plain sign-in for the "WeChat" and "QQ"
 * channels. A login is kept in the app's preferences for this device, autoLogin replays it, and
 * logout and switchUser clear it. Every result reaches the observer on the main thread.
 */
package com.tencent.gcloud.msdk.api.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MSDKLogin {
    /** Method ids, in MSDKRet.methodNameID. */
    public static final int METHOD_LOGIN = 1;
    public static final int METHOD_AUTO_LOGIN = 2;
    public static final int METHOD_LOGOUT = 3;
    public static final int METHOD_SWITCH_USER = 4;

    /** Index + 1 is the channel id. */
    private static final List<String> CHANNELS = Arrays.asList("WeChat", "QQ");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static MSDKLoginObserver observer;

    public static void setLoginObserver(MSDKLoginObserver loginObserver) {
        observer = loginObserver;
    }

    /** Logs into channel with a fresh token; the other arguments don't change the stand-in's answer. */
    public void login(String channel, String permissionList, String subChannel, String extraJson) {
        MSDKLog.d("login " + channel + " " + extraJson);
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            notifyLogin(new MSDKLoginRet(METHOD_LOGIN, MSDKRet.NOT_INITIALIZED, "MSDK not initialized"));
        } else if (!CHANNELS.contains(channel)) {
            notifyLogin(new MSDKLoginRet(METHOD_LOGIN, MSDKRet.INVALID_ARGUMENT, "unknown channel " + channel));
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("channel", channel).putString("token", token).apply();
            notifyLogin(kept(METHOD_LOGIN));
        }
    }

    /** Replays the login kept for this device, or answers NEED_LOGIN. */
    public void autoLogin() {
        notifyLogin(kept(METHOD_AUTO_LOGIN));
    }

    /** The login kept for this device; without one its channel is "" and its code non-zero. */
    public MSDKLoginRet getLoginRet() {
        return kept(0);
    }

    public void logout(String channel, String subChannel, boolean channelOnly) {
        notifyBase(clear(METHOD_LOGOUT));
    }

    /** The stand-in has no account handed over by another app, so either way the kept login is cleared. */
    public void switchUser(boolean useLaunchUser, String extraJson) {
        notifyBase(clear(METHOD_SWITCH_USER));
    }

    private static SharedPreferences prefs() {
        Context context = MSDKPlatform.getContext();
        return context == null ? null : context.getSharedPreferences("msdk_login", Context.MODE_PRIVATE);
    }

    private static MSDKRet clear(int method) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return new MSDKRet(method, MSDKRet.NOT_INITIALIZED, "MSDK not initialized");
        }
        prefs.edit().remove("channel").remove("token").apply();
        return new MSDKRet(method, MSDKRet.SUCCESS, "success");
    }

    private static MSDKLoginRet kept(int method) {
        SharedPreferences prefs = prefs();
        String channel = prefs == null ? "" : prefs.getString("channel", "");
        if ("".equals(channel)) {
            return new MSDKLoginRet(method, prefs == null ? MSDKRet.NOT_INITIALIZED : MSDKRet.NEED_LOGIN,
                    "no login kept for this device");
        }
        String device = prefs.getString("device_id", "");
        if ("".equals(device)) {
            device = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", device).apply();
        }
        MSDKLoginRet ret = new MSDKLoginRet(method, MSDKRet.SUCCESS, "success");
        ret.channel = channel;
        ret.channelID = CHANNELS.indexOf(channel) + 1;
        ret.openID = md5(channel + ":" + device);
        ret.token = prefs.getString("token", "");
        ret.userName = channel + "_" + ret.openID.substring(0, 6);
        try {
            ret.channelInfo = new JSONObject().put("openid", ret.openID).put("access_token", ret.token)
                    .put("nickname", ret.userName).toString();
        } catch (Exception e) {
            MSDKLog.d("channelInfo: " + e);
        }
        return ret;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notifyLogin(final MSDKLoginRet ret) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onLoginRetNotify(ret);
                }
            }
        });
    }

    private static void notifyBase(final MSDKRet ret) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.onBaseRetNotify(ret);
                }
            }
        });
    }
}
