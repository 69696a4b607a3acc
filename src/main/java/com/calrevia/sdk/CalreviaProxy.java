/*
 * Exposes a single shared facade through which a game reaches login, account binding, payment,
 * sharing, web pages and lifecycle forwarding. Each init call stores the caller's activity in a
 * weak reference. Only the first call configures CalreviaConf and creates the
 * CalreviaProxyStubImpl, which many calls then receive along with the activity from that
 * reference. Many methods return silently before init, because the reference and the stub are
 * still null. Login-type calls first record in AccountManager whether the attempt is a LOGIN, BIND
 * or SWITCH. Two HTTP helpers run on new threads and report to their listeners from there.
 */
package com.calrevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calrevia.sdk.ui.LoginActivity;
import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.HttpDataEntity;
import com.calrevia.sdkbase.define.IStatistic;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.AssistMethod;
import com.calrevia.sdkbase.util.JoyLogger;
import com.calrevia.sdkbase.util.JoyToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description SDK功能代理接口,接入SDK的所有功能都通过该接口操作
 *
 *
 */
public class CalreviaProxy {
    
    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * fields below.
     */
    private static final CalreviaProxy instance = new CalreviaProxy();

    public static CalreviaProxy getInstance() {
        return instance;
    }

    /**
     * Set only after configuration and stub setup have both finished, so later init calls skip
     * them.
     */
    private boolean isInit;
    private CalreviaProxyStub stub;
    /**
     * Held weakly so the SDK does not keep the game's activity alive; get() can return null once
     * it has been collected.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Filled lazily by getCalreviaStatistic and reused after that.
     */
    private IStatistic calreviaStatistic;

    /**
     *
     * @param activity
     *            游戏启动的Activity
     * @param configJson
     *            三方配置文件内容
     * @description 初始化方法，CalreviaConf的基础参数使用空值
     */
    public void init(Activity activity, String configJson) {
        JoyLogger.i(CalreviaProxy.class, "init");
        // The reference is replaced before the isInit check, so a repeated init call with a new
        // activity points all later calls at that activity without reconfiguring anything.
        activityWeakReference = new WeakReference<Activity>(activity);
        if (isInit) {
            return;
        }

        // 初始化JoyyouConf的基础参数
        CalreviaConf.getInstance().init(activity, "", "", "");
        // CalreviaConf is initialised with empty gameId, appKey and logo before the stub, whose
        // own init reads meta info from CalreviaConf.
        initStubImpl(activity, configJson);

        // Reached only if both steps above return normally; if either throws, the next init call
        // runs them again.
        isInit = true;
    }

    /**
     *
     * @param activity
     *            游戏启动的Activity
     * @param gameId
     *            传给JoyyouConf的基础参数
     * @param appKey
     *            传给JoyyouConf的基础参数
     * @param logo
     *            传给JoyyouConf的基础参数
     * @param configJson
     *            三方配置文件内容
     * @description 初始化方法,可使用代码传入参数进行SDK初始化
     */
    public void init(Activity activity, String gameId, String appKey,
            String logo, String configJson) {
        JoyLogger.i(CalreviaProxy.class, "init");
        activityWeakReference = new WeakReference<Activity>(activity);
        if (isInit) {
            return;
        }
        //初始化JoyyouConf的基础参数
        CalreviaConf.getInstance().init(activity, gameId,appKey, logo);
        initStubImpl(activity, configJson);
        isInit = true;
    }

    /**
     * This is the only place the stub is assigned, so every method that checks stub for null does
     * nothing before init.
     */
    private void initStubImpl(Activity activity, String configJson) {
        if (stub == null) {
            stub = new CalreviaProxyStubImpl();
        }
        stub.init(activity, configJson);
    }
    /**
     * 获取统计实现类
     * @return IStatistic
     */
    public IStatistic getCalreviaStatistic() {
        // The statistic class is found by name through AssistMethod, using the activity from the
        // weak reference; only a non-null result is kept, so a null lookup is tried again on the
        // next call.
        if(calreviaStatistic == null){
            calreviaStatistic = AssistMethod.getStatisticSDk(
                    activityWeakReference.get(),
                    "com.calrevia.sdk.oceanengine.OceanengineStatisticImpl", "");
        }
        return calreviaStatistic;
    }

    /**
     *
     * @param listener
     *            登录接口回调
     * @description 注册登录回调函数,用于获取游戏登录相关信息
     */
    public void registerLoginCallback(CalreviaListener.LoginListener listener) {

        // Forwards straight to Calrevia with no init check, so the callback can be registered
        // before init.
        Calrevia.registerLoginCallback(listener);
    }

    /**
     * 用户是否登录
     */
    public boolean isLogin() {
        // Login state is only whether CalreviaConf holds a token; the stub's logout clears it.
        return CalreviaConf.getInstance().isTokenExist();
    }

    /**
     *
     * @description 用户登出方法
     */
    public void logout() {
        if (activityWeakReference == null || stub == null) {
            return;
        }

        // The stub clears the token, then runs an SDK-side logout for the channels that need one.
        stub.logout(activityWeakReference.get());
    }

    /**
     * 游客登录
     */
    public void login() {
        // The LOGIN type is set before the guest login starts, so AccountManager does not treat
        // the result as a bind or switch left over from an earlier call.
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.LOGIN);
        login(activityWeakReference.get(), CalreviaProxyStubImpl.LOGIN_CHANNEL_GUEST);
    }


    /**
     *
     * @param loginChannel 登录渠道
     */
    @Deprecated
    public void login(String loginChannel) {
        if (activityWeakReference == null) {
            return;
        }
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.LOGIN);
        // The string is parsed as a channel id, for example "9" becomes 9 (LOGIN_CHANNEL_LINE); a
        // non-numeric string makes parseInt throw NumberFormatException to the caller.
        login(activityWeakReference.get(), Integer.parseInt(loginChannel));
    }

    /**
     * 登录
     * @param loginChannel 登录渠道
     */
    public void login(int loginChannel) {
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.LOGIN);
        login(activityWeakReference.get(), loginChannel);
    }

    /**
     * 调用Joyyou账号或手机号登录接口
     * @param loginChannel
     * @param account  loginChannel为Joyyou账号或手机号登录时，需要传入account
     */
    public void login(int loginChannel,String account) {

        AccountManager.getInstance().setLoginType(AccountManager.LoginType.LOGIN);

        // Only LOGIN_CHANNEL_CALREVIA and LOGIN_CHANNEL_PHONE_NUMBER act here, with no listener;
        // for any other channel only the login type is set.
        if (loginChannel == CalreviaProxyStubImpl.LOGIN_CHANNEL_CALREVIA) {
            AccountManager.getInstance().loginWithCalreviaAccount(account ,null);
        }
        if (loginChannel == CalreviaProxyStubImpl.LOGIN_CHANNEL_PHONE_NUMBER) {
            AccountManager.getInstance().loginWithPhoneNumber(account ,null);
        }
    }

    public void setClientChannelCode(String clientChannelCode){
        CalreviaConf.getInstance().setClientChannelCode(clientChannelCode);
    }

    /**
     * The public login overloads that take a channel, bindAccount and switchAccount all end here;
     * a collected activity or a missing stub makes the request a silent no-op.
     */
    void login(Activity activity, int loginChannel) {

        if (activity == null || stub == null) {
            return;
        }

        stub.doLogin(activity, loginChannel);

    }

    /**
     *
     * @param productId
     *            商品ID
     * @param amount
     *            金额
     * @param currencyCode
     *            货币代码
     * @param purchaseData
     *            透传字符串参数
     * @param listener
     *            支付回调接口
     */
    public void purchase(String productId, int amount, String currencyCode, String purchaseData,
            CalreviaListener.PurchaseListener listener) {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        // The stub registers the listener through Calrevia.preparePurchase before it asks the
        // loaded payment provider to buy.
        stub.purchase(activityWeakReference.get(), productId,amount,currencyCode, purchaseData,
                listener);
    }

    /**
     *
     * @param productId
     *            商品ID
     * @param purchaseData
     *            透传字符串参数
     * @param listener
     *            支付回调接口
     */
    public void purchase(String productId, String purchaseData,
            CalreviaListener.PurchaseListener listener) {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.purchase(activityWeakReference.get(), productId, purchaseData,
                listener);
    }

    /**
     * Asks the loaded payment provider to verify purchases again; the stub does nothing if no
     * provider was loaded.
     */
    public void reVerifyPurchas() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.reVerifyPurchas();
    }

    /**
     *
     * @description 用户中心，未登录时提示先登录
     */
    public void showUserCenter() {
        if (activityWeakReference == null) {
            return;
        }
        // The stored token decides between opening the user-center page and a toast asking the
        // user to log in first.
        if (CalreviaConf.getInstance().isTokenExist()) {
            openUrl(CalreviaConf.getInstance().getUrlDefine()
                    .webviweUrl(), "UserCenter");
        } else {
            JoyToastUtils.showShortMessage(activityWeakReference.get(),
                            LanguageManager.getInstance().loginFirst());
        }
    }

    /**
     * 打开网页
     * @param url
     * @param title
     */
    public void openUrl(String url, String title) {
        // WebViewActivity receives the page through the "url" and "title" extras, the same pair
        // the agreement dialog's view button sends.
        Intent intent = new Intent(activityWeakReference.get(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activityWeakReference.get().startActivity(intent);
    }

    public String getLang(){
        return CalreviaConf.getInstance().getLang();
    }

    /**
     * 主动更新当前语言
     * @param lang
     */
    public void setLang(String lang){
        CalreviaConf.getInstance().setLang(lang);
    }

    /**
     *
     * @description 用户协议,已同意时不再显示
     */
    public void showAgreement() {

        // The agreed flag lives in CalreviaConf, so once it is set, later calls return before
        // building any dialog.
        if(CalreviaConf.getInstance().hasAgreed()){
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activityWeakReference.get())
                .setTitle(LanguageManager.getInstance().agreementTitle())
                .setMessage(LanguageManager.getInstance().agreementMsg())
                .setNeutralButton(
                        LanguageManager.getInstance().btnConfirm(), null)// 关闭对话框
                .setPositiveButton(
                        LanguageManager.getInstance().btnAgreement(), null)// 查看协议
                .create();

        // The dialog is shown before getButton is called, because AlertDialog only creates its
        // buttons when shown; the listeners set afterwards replace the builder's default handling,
        // which would close the dialog on any click.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm (neutral) button both records agreement and closes the dialog.
                CalreviaConf.getInstance().setAgreed();
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewing the agreement leaves the dialog open and the flag unset, so the user
                // comes back to the same dialog.
                Intent intent = new Intent(activityWeakReference.get(), WebViewActivity.class);
                intent.putExtra("url", CalreviaConf.getInstance().getUrlDefine().aggrementUrl());
                intent.putExtra("title", LanguageManager.getInstance().agreementTitle());
                activityWeakReference.get().startActivity(intent);
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling with the back key or a touch outside also counts as agreeing.
                CalreviaConf.getInstance().setAgreed();
            }
        });

    }

    /**
     *
     * @param type
     *            分享类型
     * @param shareData
     *            分享文本
     * @param listener
     *            分享回调
     * @description 文本分享
     */
    public void share(String type, String shareData,
            CalreviaListener.ShareListener listener) {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        // The stub keeps the listener and passes the type string to the sub-SDK that defines it.
        stub.share(activityWeakReference.get(), type, shareData, listener);
    }

    /**
     *
     * @param type
     *            分享类型
     * @param shareData
     *            分享二进制数据
     * @param listener
     *            分享回调
     * @description 二进制分享
     */
    public void share(String type, byte[] shareData,
            CalreviaListener.ShareListener listener) {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.share(activityWeakReference.get(), type, shareData, listener);
    }


    /**
     *
     * @description 显示SDK登录面板
     */
    public void showLoginPanel() {
        Intent intent = new Intent(activityWeakReference.get(), LoginActivity.class);
        // The login panel's result reaches the stub only if the host activity forwards its
        // onActivityResult here.
        activityWeakReference.get().startActivityForResult(intent, 1000);
    }

    /**
     * 获取当前用户信息
     */
    public void getUserInfo(CalreviaListener.GetAccountInfoListener getAccountInfoListener) {
        // A new thread is started on each call, and the listener runs on that worker thread, so
        // any UI work in it must be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL is the user-info address followed by "?token=" and the stored token;
                // with the token "abc" the query is ?token=abc.
                String url = CalreviaConf.getInstance().getUrlDefine().userInfoUrl() + "?token=" + CalreviaConf.getInstance().getToken();
                String response = Calrevia.doGet(url);
                HttpDataEntity dataEntity = new HttpDataEntity(response);
                // Only a code of 200 counts as success; in both cases the listener receives
                // dataEntity.toString(), and the ResultDefine value is what tells the two apart.
                if(dataEntity.getCode() == 200){
                    getAccountInfoListener.onComplete(CalreviaListener.ResultDefine.SUCCESS, dataEntity.toString());
                }else {
                    String errorMessage = dataEntity.getMessage();
                    JoyLogger.e(CalreviaProxy.class, "getUserInfo error:" + errorMessage);
                    getAccountInfoListener.onComplete(CalreviaListener.ResultDefine.ERROR,  dataEntity.toString());
                }
            }
        }).start();
    }

    /**
     * 发送验证码(登录接口)
     */
    public void sendSmsCode(String phoneNumber, CalreviaListener.Result<String> phoneNumberListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = CalreviaConf.getInstance().getUrlDefine().smsCodeUrl();
                Map<String,Object> params = new HashMap<>();
                // The POST body carries one entry, "phone", holding the number as given.
                params.put("phone", phoneNumber);
                String response = Calrevia.doPost(url, params);
                HttpDataEntity dataEntity = new HttpDataEntity(response);
                if(dataEntity.getCode() == 200){
                    phoneNumberListener.onComplete(CalreviaListener.ResultDefine.SUCCESS, dataEntity.toString());
                }else {
                    String errorMessage = dataEntity.getMessage();
                    JoyLogger.e(CalreviaProxy.class, "sendSmsCode error:" + errorMessage);
                    phoneNumberListener.onComplete(CalreviaListener.ResultDefine.ERROR,  dataEntity.toString());
                }
            }
        }).start();
    }

    /**
     * 调用SDK绑定账号（监听绑定结果）
     * @param loginChannel 登录渠道
     * @param bindListener 绑定监听
     */
    public void bindAccount(int loginChannel, CalreviaListener.BindListener bindListener) {
        // Uses the activity from the weak reference and the activity-based overload below, which
        // registers the listener with Calrevia.
        bindAccount( activityWeakReference.get(), loginChannel,bindListener);
    }

    /**
     * 调用SDK绑定Joyyou账号或手机号（监听绑定结果）
     * @param loginChannel 登录渠道
     * @param account  登录渠道为Joyyou账号或手机号登录时，需要传入account
     * @param bindListener 绑定监听
     */
    public void bindAccount(int loginChannel,String account, CalreviaListener.BindListener bindListener) {
        // Unlike the activity-based overload, the listener goes straight to AccountManager and is
        // not registered through Calrevia.registerBindCallback.
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.BIND);

        // Only LOGIN_CHANNEL_CALREVIA and LOGIN_CHANNEL_PHONE_NUMBER act; for any other channel
        // only the BIND type is set.
        if (loginChannel == CalreviaProxyStubImpl.LOGIN_CHANNEL_CALREVIA) {
            AccountManager.getInstance().loginWithCalreviaAccount(account ,bindListener);
        }
        if (loginChannel == CalreviaProxyStubImpl.LOGIN_CHANNEL_PHONE_NUMBER) {
            AccountManager.getInstance().loginWithPhoneNumber(account ,bindListener);
        }

    }

    /**
     * 调用SDK绑定账号（监听绑定结果）
     * @param loginChannel 登录渠道
     * @param bindListener 绑定监听
     */
    void bindAccount(Activity activity, int loginChannel, final CalreviaListener.BindListener bindListener) {
        // The BIND type and the bind callback are both set before the login starts, so they are in
        // place when the channel reports back.
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.BIND);
        Calrevia.registerBindCallback(bindListener);
        login(activity, loginChannel);
    }

    /**
     * 调用SDK切换账号（监听切换结果）
     * @param loginChannel 登录渠道
     * @param switchListener 切换监听
     */
    void switchAccount(Activity activity, int loginChannel,CalreviaListener.SwitchListener switchListener){
        // Follows the same order as bindAccount, with the SWITCH type and a switch callback.
        AccountManager.getInstance().setLoginType(AccountManager.LoginType.SWITCH);
        Calrevia.registerSwitchCallback(switchListener);
        login(activity, loginChannel);
    }


    public void reConnect() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.reConnect(activityWeakReference.get());
    }

    public void onNewIntent(Intent intent) {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onNewIntent(activityWeakReference.get(), intent);
    }

    /**
     * Does nothing and does not forward to the stub's onCreate.
     */
    public void onCreate(Application application) {

    }

    /**
     * The host activity calls these lifecycle methods; each one passes the activity from the weak
     * reference to the stub.
     */
    public void onStart() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onStart(activityWeakReference.get());
    }

    public void onStop() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onStop(activityWeakReference.get());
    }

    public void onResume() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onResume(activityWeakReference.get());
    }

    public void onPause() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onPause(activityWeakReference.get());
    }

    public void onRestart() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onRestart(activityWeakReference.get());
    }

    public void onDestroy() {
        if (activityWeakReference == null || stub == null) {
            return;
        }
        stub.onDestroy(activityWeakReference.get());
    }

    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // The public overload supplies the stored activity, and the package-private one lets
        // callers pass their own.
        onActivityResult(activityWeakReference.get(), requestCode, resultCode,
                data);
    }

    void onActivityResult(Activity activity,final int requestCode,
                                  final int resultCode, final Intent data) {
        if (activity == null || stub == null) {
            return;
        }
        stub.onActivityResult(activity, requestCode, resultCode, data);
    }
}
