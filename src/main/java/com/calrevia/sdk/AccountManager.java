/*
 * Drives account login, bind and switch against the server. A caller first sets the shared
 * loginType on the eager singleton, then enters through handleSDKLogin, guestLogin or one of the
 * loginWith methods. Each of these builds a request body from the credentials plus device fields
 * in CalreviaConf, and onSdkLoginSuccess routes that body by loginType. The login, bind and switch
 * requests each POST on a new thread and report through the matching Calrevia close call;
 * successful logins store the returned token.
 */
package com.calrevia.sdk;

import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.HttpDataEntity;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.util.JoyLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account manager
 */
final class AccountManager {

    //login type
    public enum LoginType {
        LOGIN,      // 登录
        BIND,       // 绑定
        SWITCH      //切换账号
    }

    private static AccountManager instance = new AccountManager();

    /**
     * Shared mode read by every dispatch; it starts as LOGIN and keeps its last value across calls
     * until setLoginType changes it.
     */
    private LoginType loginType = LoginType.LOGIN;

    public static AccountManager getInstance() {
        return instance;
    }

    void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    //SDK返回的登录信息处理
    void handleSDKLogin(LoginDataEntity loginData) {
        // The guard matters because a switch on a null enum throws NullPointerException; a null
        // mode is treated as LOGIN.
        if (loginType == null) {
            JoyLogger.e(AccountManager.class, " onSdkLoginSuccess() error, loginType == null");
            loginType = LoginType.LOGIN;
        }

        // On success, the SDK user id becomes the identity and its token goes in channel_token,
        // with an empty credential. On failure, the SDK result and message are passed unchanged to
        // the close call for the current mode.
        if (loginData.getResult() == CalreviaListener.ResultDefine.SUCCESS) {
            //登录
            Map<String, Object> body = makeBodyMap(loginData.getUserID(), "", loginData.getAccountName(),
                    loginData.getEmail());
            body.put("channel_token", loginData.getToken());
            onSdkLoginSuccess(body);
        } else {
            //关闭
            switch (loginType) {
                case BIND:
                    Calrevia.bindClose(loginData.getResult(), loginData.getMsg());
                    break;
                case LOGIN:
                    Calrevia.loginClose(loginData.getResult(), loginData.getMsg());
                    break;
                case SWITCH:
                    Calrevia.switchClose(loginData.getResult(), loginData.getMsg());
                    break;
            }
        }
    }

    private void onSdkLoginSuccess(Map<String, Object> body) {
        switch (loginType) {
            case BIND:
                bindAccount(body);
                break;
            case LOGIN:
                loginAccount(body);
                break;
            case SWITCH:
                switchAccount(body);
                break;
        }
    }

    //游客登录
    void guestLogin() {
        JoyLogger.i(AccountManager.class, "start guestLogin");
        // Always takes the login path whatever loginType is, using the device ID as identity and
        // empty credential, name and email.
        Map<String, Object> body = makeBodyMap(CalreviaConf.getInstance().getDeviceID(), "", "", "");
        loginAccount(body);
    }

    // make body map
    private Map<String, Object> makeBodyMap(String indentity, String credential,
                                            String accountName, String email) {
        // channel_id comes from the current login channel, so callers that change the channel must
        // do so before building the body, as the loginWith methods do.
        Map<String, Object> body = new HashMap<>();
        body.put("channel_id", CalreviaConf.getInstance().getLoginChannel());
        body.put("identity", indentity);
        body.put("credential", credential);
        body.put("account_name", accountName);
        // A null email becomes an empty string; null values in the other arguments are stored as
        // they are.
        if (email != null) {
            body.put("email", email);
        } else {
            body.put("email", "");
        }
        body.put("device_net", CalreviaConf.getInstance().getDeviceNet());
        body.put("device_carrier", CalreviaConf.getInstance().getDeviceCarrier());
        body.put("device_ua", CalreviaConf.getInstance().getDeviceUA());
        body.put("device_os", CalreviaConf.getInstance().getDeviceOS());
        body.put("device_ratio", CalreviaConf.getInstance().getDeviceRatio());
        body.put("android_id", CalreviaConf.getInstance().getAndroidID());
        body.put("device_serial", CalreviaConf.getInstance().getDeviceSerial());
        body.put("bundle_id", CalreviaConf.getInstance().getPackageName());
        body.put("client_channel_code", CalreviaConf.getInstance().getClientChannelCode());
        return body;
    }

    void loginWithCalreviaAccount(String data, CalreviaListener.Result<String> result) {
        CalreviaConf.getInstance().setLoginChannel(CalreviaProxyStubImpl.LOGIN_CHANNEL_CALREVIA);
        // Only SWITCH and BIND register the given callback; in LOGIN mode, result is not
        // registered here.
        if (loginType == LoginType.SWITCH) {
            Calrevia.registerSwitchCallback(result);
        } else if (loginType == LoginType.BIND) {
            Calrevia.registerBindCallback(result);
        }

        Map<String, Object> body;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String email = jsonObject.getString("email");
            String passWord = jsonObject.getString("pwd");
            // The email serves as both identity and email, and the password is sent as credential.
            // If either key is missing, getString throws and only a log line is written, so no
            // close callback fires.
            body = makeBodyMap(email, passWord, "", email);

            onSdkLoginSuccess(body);
        } catch (JSONException e) {
            // the exception message may contain the credentials, so it is not logged
            JoyLogger.e(AccountManager.class, "switchCalreviaAccount() pares json error");
        }
    }

    void loginWithPhoneNumber(String data, CalreviaListener.Result<String> result) {
        CalreviaConf.getInstance().setLoginChannel(CalreviaProxyStubImpl.LOGIN_CHANNEL_PHONE_NUMBER);
        if (loginType == LoginType.SWITCH) {
            Calrevia.registerSwitchCallback(result);
        } else if (loginType == LoginType.BIND) {
            Calrevia.registerBindCallback(result);
        }

        Map<String, Object> body;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String phoneNumber = jsonObject.getString("phoneNumber");   // 手机号码
            String smsCode = jsonObject.getString("smsCode");   // 短信验证码

            // The phone number is the identity and the SMS code travels as channel_token, with an
            // empty credential.
            body = makeBodyMap(phoneNumber, "", "", "");
            body.put("channel_token", smsCode);

            onSdkLoginSuccess(body);
        } catch (JSONException e) {
            // the exception message may contain the sms code, so it is not logged
            JoyLogger.e(AccountManager.class, "switchCalreviaAccount() pares json error");
        }
    }

    // 绑定账号
    private static void bindAccount(final Map<String, Object> body) {
        // The network call runs on a new thread, so bindClose is invoked from that thread, not the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CalreviaConf.getInstance().getUrlDefine().bindUrl();
                HttpDataEntity httpDataEntity = new HttpDataEntity(Calrevia.doPost(url, body));
                if (httpDataEntity.getCode() == 200) {
                    String token = "";
                    try {
                        // A 200 reply without a token key throws JSONException and keeps the
                        // current token; only a non-empty token replaces it. Success reports the
                        // whole response entity as a string.
                        JSONObject data = new JSONObject(httpDataEntity.getData());
                        token = data.getString("token");
                    } catch (JSONException e) {
                        JoyLogger.i(AccountManager.class, "bind success, no need to change token");
                    }
                    if (!"".equals(token)) {
                        JoyLogger.i(AccountManager.class, "bind success, change token now");
                        CalreviaConf.getInstance().setToken(token);
                    }

                    Calrevia.bindClose(CalreviaListener.ResultDefine.SUCCESS, httpDataEntity.toString());
                } else {
                    Calrevia.bindClose(CalreviaListener.ResultDefine.ERROR, httpDataEntity.getMessage());
                }
            }
        }).start();
    }

    // 切换账号
    private void switchAccount(final Map<String, Object> body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CalreviaConf.getInstance().getUrlDefine().switchUrl();
                HttpDataEntity httpDataEntity = new HttpDataEntity(Calrevia.doPost(url, body));
                // Success needs both a 200 code and a parsable token and account name.
                // onHttpLoginSuccess also calls loginClose, so a switch reports through both
                // loginClose and switchClose.
                if (httpDataEntity.getCode() == 200 && onHttpLoginSuccess(httpDataEntity.getData())) {
                    Calrevia.switchClose(CalreviaListener.ResultDefine.SUCCESS, httpDataEntity.toString());
                } else {
                    Calrevia.switchClose(CalreviaListener.ResultDefine.ERROR, httpDataEntity.toString());
                }
            }
        }).start();
    }

    // 登录
    private void loginAccount(final Map<String, Object> body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CalreviaConf.getInstance().getUrlDefine().loginUrl();
                HttpDataEntity httpDataEntity = new HttpDataEntity(Calrevia.doPost(url, body));
                if (httpDataEntity.getCode() == 200) {
                    onHttpLoginSuccess(httpDataEntity.getData());
                } else {
                    // The stored token is cleared before loginClose reports the error.
                    CalreviaConf.getInstance().cleanToken();

                    Calrevia.loginClose(CalreviaListener.ResultDefine.ERROR, httpDataEntity.getMessage());
                }
            }
        }).start();
    }

    //登录成功，保存TOKEN
    private boolean onHttpLoginSuccess(String data) {
        JSONObject httpData;
        try {
            httpData = new JSONObject(data);

            // Both token and account_name are required; a missing one lands in the catch, which
            // reports ERROR with the exception message. For example,
            // {"token":"t","account_name":"a"} is forwarded with a channel key added.
            String token = httpData.getString("token");
            String accountName = httpData.getString("account_name");
            httpData.put("channel", CalreviaConf.getInstance().getLoginChannel());

            // loginClose runs before setToken stores the token and before the success toast is
            // shown.
            Calrevia.loginClose(CalreviaListener.ResultDefine.SUCCESS, httpData.toString());

            CalreviaConf.getInstance().setToken(token);
            CalreviaConf.getInstance().showLoginSuccessToast(accountName);
            return true;
        } catch (JSONException e) {
            JoyLogger.e(AccountManager.class, "onHttpLoginSuccess() JSONException", e);
            Calrevia.loginClose(CalreviaListener.ResultDefine.ERROR, e.getMessage());
            return false;
        }
    }
}
