/*
 * Stand-in for the 4399 operate SDK, which can't be had here: a plain sign-in. login shows a
 * dialog with a login and a cancel button; login answers a User kept for the device (its uid is
 * made on first use and kept in the app's preferences, its state token is the lowercase hex MD5
 * of "m4399-" + uid, the token the game's backend checks), cancel answers result code 18.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrevia.sdkbase.util.StringUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class OperateCenter {

    private static final String TAG = "OperateCenter";
    private static final String PREFS = "m4399_operate";
    private static final String KEY_UID = "uid";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_LOGIN_CANCELLED = 18;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isSuccess, int resultCode, User userInfo);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean isQuit);
    }

    private static OperateCenter instance;

    private Context context;
    private OnInitGloabListener initListener;
    private AlertDialog dialog;
    private String serverId;

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public static String getResultMsg(int code) {
        switch (code) {
            case RESULT_SUCCESS:
                return "操作成功";
            case RESULT_LOGIN_CANCELLED:
                return "用户取消登录";
            default:
                return "未知错误（" + code + "）";
        }
    }

    public void setConfig(OperateCenterConfig config) {
        context = config.context;
        Log.i(TAG, "config: gameKey=" + config.gameKey + ", debug=" + config.debugEnabled);
    }

    /**
     * Reports whether this device has a signed-in user, and that user.
     */
    public void init(Activity activity, OnInitGloabListener listener) {
        context = activity.getApplicationContext();
        ResourceUtils.init(context);
        initListener = listener;
        User user = prefs().getBoolean(KEY_LOGGED_IN, false) ? user() : null;
        listener.onInitFinished(user != null, user);
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        showLogin(activity, listener, false);
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        showLogin(activity, listener, true);
    }

    public void logout() {
        if (context != null) {
            prefs().edit().remove(KEY_LOGGED_IN).apply();
        }
    }

    public void setServer(String serverId) {
        this.serverId = serverId;
        Log.i(TAG, "server: " + serverId);
    }

    /**
     * Asks whether to quit; the listener hears true for the confirm button, false otherwise.
     */
    public void shouldQuitGame(final Activity activity, final OnQuitGameListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(activity)
                        .setMessage("确定退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onQuitGame(true);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                listener.onQuitGame(false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                listener.onQuitGame(false);
                            }
                        })
                        .show();
            }
        });
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        initListener = null;
    }

    private void showLogin(final Activity activity, final OnLoginFinishedListener listener, final boolean isSwitch) {
        context = activity.getApplicationContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog offers only this device's one account, with no password, while the
                // real SDK has the user sign in through its own account screens.
                final User user = user();
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(isSwitch ? "切换 4399 账号" : "4399 登录")
                        .setMessage("账号：" + user.getNick())
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                prefs().edit().putBoolean(KEY_LOGGED_IN, true).apply();
                                Log.i(TAG, "login: " + user);
                                listener.onLoginFinished(true, RESULT_SUCCESS, user);
                                if (isSwitch && initListener != null) {
                                    initListener.onSwitchUserAccountFinished(false, user);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                cancelled(listener);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                cancelled(listener);
                            }
                        })
                        .show();
            }
        });
    }

    private void cancelled(OnLoginFinishedListener listener) {
        Log.i(TAG, "login cancelled");
        listener.onLoginFinished(false, RESULT_LOGIN_CANCELLED, null);
    }

    /**
     * This device's user; its uid is made on first use and kept.
     */
    private User user() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString(KEY_UID, "");
        if (uid.isEmpty()) {
            uid = String.valueOf(100000000 + new Random().nextInt(900000000));
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        try {
            // The token is derived on the device from the uid alone, while the real SDK gets the
            // signed-in user's state from its servers.
            return new User(uid, "玩家" + uid.substring(uid.length() - 4), StringUtils.getMD5("m4399-" + uid));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
