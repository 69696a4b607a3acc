/*
 * Implements the stub by loading optional sub-SDK classes and one payment provider by reflection,
 * then dispatching requests to them. init loads a fixed list of sub-SDK class names and skips any
 * that cannot be loaded. It then picks a payment class from the "Calrevia.PayChannel" meta value.
 * Login and share requests become type strings that go to the first loaded sub-SDK defining that
 * type. Sub-SDKs report back through this object's SDKFuncListener methods: login results go to
 * AccountManager, share results to the latest share listener. Destroy and activity-result events
 * go to the payment provider and to any sub-SDK that is also an AbstractActivity.
 */
package com.calrevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.AbstractActivity;
import com.calrevia.sdkbase.define.AbstractSDKBase;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.define.Payment;
import com.calrevia.sdkbase.util.JoyLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalreviaProxyStubImpl implements CalreviaProxyStub,
        CalreviaListener.SDKFuncListener {

    /**
     * Channel ids used by doLogin; the chosen id is stored in CalreviaConf and read again by
     * logout.
     */
    public static final int LOGIN_CHANNEL_FIREBASE_GOOGLE = 2;
    public static final int LOGIN_CHANNEL_FACEBOOK = 4;
    public static final int LOGIN_CHANNEL_FIREBASE_APPLE = 6;
    public static final int LOGIN_CHANNEL_TWITTER = 8;
    public static final int LOGIN_CHANNEL_LINE = 9;
    public static final int LOGIN_CHANNEL_4399 = 10;
    public static final int LOGIN_CHANNEL_CALREVIA = 5;
    public static final int LOGIN_CHANNEL_GUEST = 3;//游客登录
    public static final int LOGIN_CHANNEL_PHONE_NUMBER = 11;//手机号登录

    /**
     * Filled by loadClasses in class-list order; that order decides which sub-SDK callSDKFunc
     * picks when a type is defined by more than one.
     */
    private List<AbstractSDKBase> sdkList = new ArrayList<AbstractSDKBase>();
    /**
     * The subset of sdkList that also extends AbstractActivity, and the only sub-SDKs that get
     * destroy and activity-result calls.
     */
    private List<AbstractActivity> activityList = new ArrayList<AbstractActivity>();
    /**
     * Holds at most one provider; it stays null when the pay channel is unrecognised or loading
     * fails, and then every payment call is skipped.
     */
    private Payment payment;
    /**
     * Only the latest listener is kept, so a second share started before the first completes
     * receives the first share's result.
     */
    private CalreviaListener.ShareListener shareListener;

    @Override
    public void reConnect(Activity activity) {
        if (payment != null) {
            payment.reConnect(activity);
        }
    }

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        JoyLogger.i(CalreviaProxyStubImpl.class, "onDestroy");
        if (payment != null) {
            payment.onDestroy();
        }

        // Forwards destroy to each activity-aware sub-SDK, after the payment provider.
        int size = activityList.size();
        for (int i = 0; i < size; i++) {
            activityList.get(i).onDestroy();
        }
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        JoyLogger.i(CalreviaProxyStubImpl.class, "onActivityResult: requestCode="
                + requestCode + ",resultCode=" + resultCode + ",data=" + data);

        // Activity-aware sub-SDKs see the result first, then the payment provider.
        int size = activityList.size();
        for (int i = 0; i < size; i++) {
            activityList.get(i).onActivityResult(activity, requestCode,
                    resultCode, data);
        }
        if (payment != null) {
            payment.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void init(Activity activity, String configJson) {
        JoyLogger.i(CalreviaProxyStubImpl.class, "init");
        loadClasses();
        int size = sdkList.size();
        for (int i = 0; i < size; i++) {
            // Each loaded sub-SDK gets onActivityCreate in load order, once all of them have been
            // loaded.
            sdkList.get(i).onActivityCreate(activity);
        }
        String paychannel = CalreviaConf.getInstance().getMetaInfo(
                "Calrevia.PayChannel");
        String oneStoreAppKey = "";
        // For example, a meta value of "oneStore" reads oneStoreAppKey from configJson, and a
        // missing key or bad JSON is logged and leaves the key "". The other channels pass "", and
        // a missing or unknown value loads no provider.
        if ("google".equals(paychannel)) {
            loadPayment("com.calrevia.sdk.googlebilling.GoogleIAP");
        } else if ("oneStore".equals(paychannel)) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                oneStoreAppKey = jsonObject.getString("oneStoreAppKey");
            } catch (JSONException e) {
                JoyLogger.e(CalreviaProxyStubImpl.class, "", e);
            }
            loadPayment("com.calrevia.sdk.onestore.OneStoreIAP");
        } else if ("alipay".equals(paychannel)) {
            loadPayment("com.calrevia.sdk.alipay.AlipayPaymentImpl");
        }

        if (payment != null) {
            payment.init(activity, oneStoreAppKey);
        }
    }

    private void loadPayment(String payClass) {
        try {
            // The provider class needs a static no-argument getInstance; any reflection failure,
            // including an absent class, is logged and leaves payment unchanged.
            Class clz = Class.forName(payClass);
            Method m = clz.getDeclaredMethod("getInstance");
            payment = (Payment) m.invoke(clz);
        } catch (Exception e) {
            JoyLogger.e(CalreviaProxyStubImpl.class, "loadPayment()", e);
        }
    }

    private void loadClasses() {
        JoyLogger.i(CalreviaProxyStubImpl.class, "loadClasses");

        List<String> classList = new ArrayList<String>();
        classList.add("com.calrevia.platform.facebook.FacebookSDK");
        classList.add("com.calrevia.sdk.firebase.FirebaseSDK");
        classList.add("com.calrevia.sdk.twitter.TwitterSDK");
        classList.add("com.calrevia.sdk.line.LineSDK");
        classList.add("com.calrevia.sdk.m4399.M4399SDKImpl");

        for (int i = 0; i < classList.size(); i++) {
            try {
                // A class that is absent or cannot be instantiated throws here; the catch is per
                // entry, so the remaining classes still load.
                Class clazz = Class.forName(classList.get(i));
                AbstractSDKBase sdk = (AbstractSDKBase) clazz.newInstance();
                // Passing this makes the sub-SDK report login and share results to this object's
                // callbacks.
                sdk.init("", this);
                sdkList.add(sdk);

                if (AbstractActivity.class.isAssignableFrom(sdk.getClass())) {
                    activityList.add((AbstractActivity) sdk);
                }
            } catch (Exception e) {
                JoyLogger.e(CalreviaProxyStubImpl.class, e.getMessage());
            }
        }
    }

    @Override
    public void loginCallback(LoginDataEntity loginDataEntity) {
        String result = String.valueOf(loginDataEntity.getResult());
        String data = loginDataEntity.getMsg();
        JoyLogger.i(CalreviaProxyStubImpl.class, "loginCallback result:" + result
                + " data:" + data);
        // AccountManager handles the login result according to the login type set before the login
        // started.
        AccountManager.getInstance().handleSDKLogin(loginDataEntity);
    }

    @Override
    public void shareCallback(CalreviaListener.ResultDefine result, String data) {
        // A share result that arrives with no listener set is dropped.
        if (shareListener != null) {
            shareListener.onComplete(result, data);
        }
    }

    @Override
    public void purchase(Activity activity, String productId, int amount, String currencyCode,String purchaseData,
            CalreviaListener.PurchaseListener listener) {
        // The listener is registered with Calrevia before the provider is called.
        Calrevia.preparePurchase(activity,purchaseData,listener);
        if (payment != null) {
            payment.purchase(activity, productId,amount,currencyCode, purchaseData);
        }
    }

    @Override
    public void reVerifyPurchas() {
        if (payment != null) {
            payment.reVerifyPurchas();
        }
    }

    @Override
    public void purchase(Activity activity, String productId,
            String purchaseData, CalreviaListener.PurchaseListener listener) {
        Calrevia.preparePurchase(activity,purchaseData,listener);
        if (payment != null) {
            payment.purchase(activity, productId, purchaseData);
        }
    }

    @Override
    public void doLogin(Activity activity, int loginChannel) {
        // The channel is stored before dispatch, even for unknown ids, so logout later acts on the
        // last channel requested.
        CalreviaConf.getInstance().setLoginChannel(loginChannel);
        switch (loginChannel) {
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_FACEBOOK:
            // For example, LOGIN_CHANNEL_FACEBOOK (4) becomes the type "fb_login", which goes to
            // whichever loaded sub-SDK defines it.
            callSDKFunc(activity, "fb_login", "");
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_TWITTER:
            callSDKFunc(activity, "twitter_login", "");
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_FIREBASE_APPLE:
            callSDKFunc(activity, "apple_login", "");
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_FIREBASE_GOOGLE:
            callSDKFunc(activity, "googleplay_login", "");
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_LINE:
            callSDKFunc(activity, "line_login", "");
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_4399:
            callSDKFunc(activity, "4399_login", "");
            break;
        // CALREVIA account login does nothing here. Account and phone logins go through
        // AccountManager in CalreviaProxy.login(int, String).
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_CALREVIA:
            break;
        case CalreviaProxyStubImpl.LOGIN_CHANNEL_GUEST:
            // Guest login goes to AccountManager and involves no sub-SDK.
            AccountManager.getInstance().guestLogin();
            break;
        default:
            JoyLogger.e(CalreviaProxyStubImpl.class, "doLogin() error, channel_id:" + loginChannel);
            break;
        }

    }

    @Override
    public void logout(Activity activity) {
        // The token is cleared first, so isLogin() is false even if no SDK logout follows. Other
        // channels only clear the token.
        CalreviaConf.getInstance().cleanToken();
        // Only the LOGIN_CHANNEL_FACEBOOK and LOGIN_CHANNEL_4399 channels send an SDK-side logout.
        if (CalreviaConf.getInstance().getLoginChannel() == LOGIN_CHANNEL_FACEBOOK) {
            callSDKFunc(activity, "fb_logout", "");
        } else if (CalreviaConf.getInstance().getLoginChannel() == LOGIN_CHANNEL_4399) {
            callSDKFunc(activity, "4399_logout", "");
        }
    }

    @Override
    public void share(Activity activity, String type, String shareData,
            CalreviaListener.ShareListener listener) {
        // The listener is stored before dispatch so that shareCallback can find it; the caller's
        // type is used directly as the sub-SDK type string.
        shareListener = listener;
        callSDKFunc(activity, type, shareData);
    }

    @Override
    public void share(Activity activity, String type, byte[] shareData,
            CalreviaListener.ShareListener listener) {
        shareListener = listener;
        callSDKFunc(activity, type, shareData);
    }

    private void callSDKFunc(Activity activity, String type, String data) {
        boolean isTypeMatch = false;
        // The first sub-SDK in load order that defines the type handles it, and the loop stops; if
        // none does, the request is only logged.
        for (AbstractSDKBase sdk : sdkList) {
            if (sdk.isTypeDefined(type)) {
                sdk.sendStringData(activity, type, data);
                isTypeMatch = true;
                break;
            }
        }
        if (!isTypeMatch) {
            JoyLogger
                    .e(CalreviaProxyStubImpl.class, "type \"" + type
                            + "\" is not defined in sdkList!!"
                            + "Please check your config");
        }
    }

    private void callSDKFunc(Activity activity, String type, byte[] data) {
        boolean isTypeMatch = false;
        for (AbstractSDKBase sdk : sdkList) {
            if (sdk.isTypeDefined(type)) {
                // Matches the same way as the String overload but sends the bytes with
                // sendBytesData.
                sdk.sendBytesData(activity, type, data);
                isTypeMatch = true;
                break;
            }
        }
        if (!isTypeMatch) {
            JoyLogger
                    .e(CalreviaProxyStubImpl.class, "type \"" + type
                            + "\" is not defined in sdkList!!"
                            + "Please check your config");
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void exit(Activity activity) {

    }

}
