/*
 * Loads the native plugin libraries when the class initializes. It then serves as MainActivity's
 * single SDK front: init sets up either MSDK or CalreviaProxy, the activity's callbacks are
 * forwarded here, and the login methods choose the SDK by a channel string. Login and autoLogin
 * record SDKChannle, and Login also records LocalChannel. LoginAgain and LoginOut read these, so
 * both do nothing until a login has stored a known channel. On the useTencent path, init also
 * requests the dynamic permissions under PermissionRequestCode.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.util.JoyLogger;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes lifecycle and login calls to MSDK or CalreviaProxy according to the Res flags; useTencent
 * wins when several are set.
 */
public class SDKPlatform {
    static {
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("gcloudcore");
        loadPluginByReflection("gcloudarch");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("itophttpdns");
    }


    private static final String TAG = "SDKPlatform";
    /**
     * These are compile-time constants, which is what lets them serve as switch case labels in the
     * login methods.
     */
    public final String SDK_Tencent="wechatapp";
    public final String SDK_4399="bralatix4399";
    public final String SDK_Phone="phone";
    /**
     * Numeric channel IDs given to CalreviaProxy, both as a client channel code string and to
     * login.
     */
    public int channelID_4399=10;
    public int channelID_phone=11;

    public static final String LocalChannel_WeChat = "WeChat";
    public static final String LocalChannel_QQ = "QQ";

    /**
     * LocalChannel holds the last login type passed to Login, which LoginAgain reuses. SDKChannle
     * holds the last channel passed to Login or autoLogin.
     */
    public String LocalChannel="";
    public String SDKChannle="";
    /**
     * Copy of the JSON payload from the last phone login.
     */
    public String phoneJson="";

    /**
     * MainActivity also checks this code, and starts the delayed background video when the result
     * arrives.
     */
    public static final int PermissionRequestCode = 100;

    /**
     * Loads the library through PluginUtils.loadLibrary, found by reflection. If the class or
     * method is missing or the call throws, it falls back to System.loadLibrary, and a failure
     * there is only logged.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = cls.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(cls, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(pluginName);
            } catch (Exception | UnsatisfiedLinkError x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Asks only for the listed permissions not yet granted. A null activity or list, or nothing
     * missing, means no request.
     */
    private void RequestPermission(Activity activity, List<String> permissions, int code) {
        if (activity == null || permissions == null) {
            return;
        }

        List<String> applyPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                applyPermissions.add(permission);
            }
        }
        if (applyPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, applyPermissions.toArray(new String[applyPermissions.size()]), code);
        }
    }

    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        // MainActivity.self is set in onCreate before init runs, so it is not null here.
        RequestPermission(MainActivity.self, permissions, PermissionRequestCode);
    }

    /**
     * On the Tencent path the two observers are added before GCloudAppLifecycle.onCreate is sent,
     * and then MSDK is initialized and the login observer set. The CalreviaProxy path initializes,
     * sets the language and registers the login callback. With no flag set, nothing is
     * initialized.
     */
    public void init(Bundle savedInstanceState){
        if(Res.useTencent) {
            GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
            GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");

            GCloudSDKRequestDynamicPermissions();

            GCloudAppLifecycle.Instance.onCreate(MainActivity.self, savedInstanceState);
            //平台初始化
            MSDKPlatform.initialize(MainActivity.self);

            MSDKLogin.setLoginObserver(new LoginObserver()); //登陆回调
        }
        else if(Res.use4399||Res.usePhone) {
            JoyLogger.setIsDebug(false);

            CalreviaProxy.getInstance().init(MainActivity.self,"");
            CalreviaProxy.getInstance().setLang("zh-cn"); // 设置当前语言
            CalreviaProxy.getInstance().registerLoginCallback(new CalreviaLogin());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(Res.useTencent) {
            MSDKPlatform.onActivityResult(requestCode, resultCode, data);
        }
        else if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent)
    {
        if(Res.useTencent) {
            MSDKPlatform.onNewIntent(intent);
        }
        else if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onNewIntent(intent);
        }
    }

    /**
     * Only MSDK receives permission results; CalreviaProxy does not.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(Res.useTencent) {
            MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The restart, pause, resume, stop and destroy events go to CalreviaProxy only; MSDK gets none
     * of them here.
     */
    public void onRestart()
    {
        if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onRestart();
        }
    }

    public void onPause()
    {
        if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onPause();
        }
    }

    public void onResume()
    {
        if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onResume();
        }
    }

    public void onStop()
    {
        if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onStop();
        }
    }

    public void onDestroy()
    {
        if(Res.use4399||Res.usePhone) {
            CalreviaProxy.getInstance().onDestroy();
        }
    }

    /**
     * Stores the channel for LoginAgain and LoginOut, then starts that SDK's automatic login. 4399
     * uses the same login call as Login. An unknown channel only records the string. LocalChannel
     * is left unchanged here.
     */
    public void autoLogin(String channel)
    {
        Log.i("SDKPlatform", "autoLogin channel:"+channel);
        SDKChannle = channel;
        switch (SDKChannle){
            case SDK_Tencent:
                MSDKPlatform.Login.autoLogin();
                break;
            case SDK_4399:
                CalreviaProxy.getInstance().setClientChannelCode(channelID_4399 + "");
                CalreviaProxy.getInstance().login(channelID_4399); // 设置渠道ID
                break;
            case SDK_Phone:
                Log.i("SDKPlatform", "SDK_Phone");
                CalreviaProxy.getInstance().setClientChannelCode(channelID_phone + "");
                CalreviaProxy.getInstance().login();
                break;
        }
    }

    /**
     * LocalChannel takes setLoginType for every channel. For Tencent, the type selects the WeChat
     * or QQ login, and any other type starts nothing. For phone, the number and SMS code are
     * packed as JSON, stored in phoneJson and passed to login. For example, "555" and "1234" give
     * {"phoneNumber":"555","smsCode":"1234"}.
     */
    public void Login(String channel,String setLoginType, String phoneNumber, String smsCode)
    {
        Log.i("SDKPlatform", "Login");
        SDKChannle = channel;
        LocalChannel=setLoginType;

        switch (SDKChannle){
            case SDK_Tencent:
                switch (setLoginType){
                    case LocalChannel_WeChat:
                        MSDKPlatform.Login.login("WeChat", "", "", "");
                        break;
                    case LocalChannel_QQ:
                        MSDKPlatform.Login.login("QQ", "", "", "");
                        break;
                }
                break;
            case SDK_4399:
                CalreviaProxy.getInstance().setClientChannelCode(channelID_4399 + "");
                CalreviaProxy.getInstance().login(channelID_4399); // 设置渠道ID
                break;
            case SDK_Phone:
                CalreviaProxy.getInstance().setClientChannelCode(channelID_phone + "");
                {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phoneNumber", phoneNumber);
                        jsonObject.put("smsCode", smsCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    phoneJson=jsonObject.toString();
                    CalreviaProxy.getInstance().login(channelID_phone, jsonObject.toString());
                }
                break;
        }
    }

    /**
     * Reports to JSBridge.LoginData only on failure. If the reply's code is not 200, it sends that
     * code, the current SDKChannle and a failure message. A 200 reply sends nothing. A reply that
     * is not JSON, or has no integer code, is only logged.
     */
    public void sendSmsCode(String phoneNumber) {
        CalreviaProxy.getInstance().sendSmsCode(phoneNumber, new CalreviaListener.Result<String>() {
            @Override
            public void onComplete(CalreviaListener.ResultDefine resultDefine, String s) {
                Log.i("SDKPlatform", "sendSmsCode resultDefine:"+resultDefine+" s:"+s);

                JSONObject jsonObject1 =new JSONObject();
                try {
                    JSONObject jsonObject =new JSONObject(s);
                    if(jsonObject.getInt("code")!=200)
                    {
                        jsonObject1.put("code",jsonObject.getInt("code"));
                        jsonObject1.put("channelname",SDKChannle);
                        jsonObject1.put("message","手机号验证失败");
                        JSBridge.LoginData(jsonObject1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works for Tencent only: it repeats the login with the stored WeChat or QQ type and adds the
     * QR code option for WeChat. If no Login has stored a type, LocalChannel is empty and nothing
     * happens.
     */
    public void LoginAgain()
    {
        switch (SDKChannle){
            case SDK_Tencent:
                if("".equals(LocalChannel)) return;
                String permissions="";
                if(LocalChannel_WeChat.equals(LocalChannel))
                {
                    //微信渠道附加扫码参数
                    permissions= "{\"QRCode\":true}";
                }
                MSDKPlatform.Login.login(LocalChannel, "", "", permissions);
                break;
            case SDK_4399:
                break;
            case SDK_Phone:
                break;
        }
    }

    /**
     * MSDK logs out of the channel in the current login result. 4399 and phone share the Calrevia
     * logout. An empty or unknown channel does nothing.
     */
    public void LoginOut()
    {
        switch (SDKChannle){
            case SDK_Tencent:
                MSDKPlatform.Login.logout(MSDKPlatform.Login.getLoginRet().channel, "", false);
                break;
            case SDK_4399:
            case SDK_Phone:
                CalreviaProxy.getInstance().logout();
                break;
        }
    }

    /**
     * The flag goes straight to MSDK whatever the current channel is.
     */
    public void SwitchUser(boolean is){
        MSDKPlatform.Login.switchUser(is,"");
    }
}
