/*
 * Implements TempAccountService by issuing the temp-account HTTP requests and holding device
 * identity and timeout state. fetchTempKey, tempLogin and transformKey each build a GET request
 * against ApiConfig.BASE_URL. Each hands the response to its own HttpCallback subclass, which
 * receives this manager for its context and error texts. A single pending TimeoutTask is tracked
 * on a main-looper Handler: scheduling replaces it, and cancel, reset and release remove it.
 * release marks the manager destroyed, while cancel and reset clear that flag again.
 */
package com.welvaren.tempaccount.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvaren.tempaccount.request.callback.HttpCallback;
import com.welvaren.tempaccount.request.callback.KeyCallback;
import com.welvaren.tempaccount.request.callback.KeyTransformCallback;
import com.welvaren.tempaccount.request.callback.LoginCallback;
import com.welvaren.tempaccount.request.callback.TempLoginCallback;
import com.welvaren.tempaccount.util.DeviceInfo;
import com.welvaren.tempaccount.util.DeviceKeyStore;
import com.welvaren.tempaccount.util.SignUtils;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.client.HttpMethod;

import java.util.concurrent.atomic.AtomicBoolean;

public class TempAccountManager implements TempAccountService {

    Context context;
    /**
     * Atomic so that a write on one thread is seen by reads on another.
     */
    private final AtomicBoolean destroyed;
    private DeviceKeyStore infoStore;
    private DeviceInfo deviceInfo;

    private TimeoutTask timeoutTask;
    private Handler mainHandler;

    public TempAccountManager(final Context context) {
        this.context = context;
        this.destroyed = new AtomicBoolean(false);
        infoStore = new DeviceKeyStore(context);
        deviceInfo = DeviceInfo.getInstance(context);
    }

    @Override
    public boolean isSupported() {
        return DeviceInfo.isSupported();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed.get();
    }

    @Override
    public void cancel() {
        reset();
    }

    /**
     * Clears destroyed and removes any pending timeout. In-flight requests are cancelled through
     * the static HttpCallback.cancelAll, which is not tied to this instance.
     */
    public void reset() {
        destroyed.set(false);
        cancelTimeout();
        HttpCallback.cancelAll();
    }


    public void cancelTimeout() {
        if (timeoutTask != null) {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(timeoutTask);
            }
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    @Override
    public void release() {
        // cancel runs first and sets destroyed to false, so the true set afterwards is the value
        // that sticks.
        cancel();
        destroyed.set(true);
    }

    @Override
    public void scheduleTempLogin(long timeout, TempLoginCallback tempAccountCallback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Only one timeout is pending at a time, so a new schedule drops the previous task along
        // with its callback.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        timeoutTask = new TimeoutTask(this, tempAccountCallback);
        // timeout is in milliseconds, as postDelayed expects; for example, 5000 runs the task
        // after five seconds unless it is cancelled first.
        mainHandler.postDelayed(timeoutTask, timeout);
    }


    @Override
    public String getDeviceId() {
        return infoStore.getDeviceId();
    }

    @Override
    public String getDeviceKey() {
        return infoStore.getDeviceKey();
    }

    @Override
    public String getKeyById(String keyId) {
        return infoStore.getKeyById(keyId);
    }

    @Override
    public void fetchTempKey(KeyCallback keyCallback) {
        String requestUrl = ApiConfig.BASE_URL + "service/verify/temp_key";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("client_id", DeviceInfo.CLIENT_ID);
        params.addQueryStringParameter("did", deviceInfo.deviceId);
        // The signature covers only the device id and DeviceInfo.SIGN_SECRET, not the other query
        // parameters.
        params.addQueryStringParameter("sign", SignUtils.sign(deviceInfo.deviceId + DeviceInfo.SIGN_SECRET));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0L);
        httpUtils.send(HttpMethod.GET, requestUrl, params, new KeyFetchCallback(this, keyCallback));
    }

    @Override
    public void tempLogin(String sykey, LoginCallback loginCallback) {
        String requestUrl = ApiConfig.BASE_URL + "oauth2/temp_login";
        RequestParams params = new RequestParams();
        // The fetched sykey is sent as sydid, while the signature is still built from the device
        // id. Here the signature input is trimmed and lowercased, unlike in fetchTempKey.
        params.addQueryStringParameter("sydid", sykey);
        String signSrc = deviceInfo.deviceId + DeviceInfo.SIGN_SECRET;
        params.addQueryStringParameter("sign", SignUtils.sign(signSrc.trim()).toLowerCase());
        // _ts is the current Unix time in seconds, so 1700000000123 ms becomes 1700000000.
        long ts = System.currentTimeMillis() / 1000;
        params.addQueryStringParameter("_ts", "" + ts);
        deviceInfo.addCommonParams(params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(1L);
        // 30000 ms gives this login request a 30-second timeout.
        httpUtils.configTimeout(30000);
        httpUtils.send(HttpMethod.GET, requestUrl, params, new TempLoginHttpCallback(this, loginCallback));
    }

    @Override
    public void transformKey(String gamekey, KeyTransformCallback keyTransformCallback) {
        // Resolves a gamekey to client credentials. TransformKeyCallback expects error_code 2000
        // with a msg object on success.
        String requestUrl = ApiConfig.BASE_URL + "service/info/get_shouyou_game";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("gamekey", gamekey);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0L);
        httpUtils.send(HttpMethod.GET, requestUrl, params, new TransformKeyCallback(this, keyTransformCallback));
    }

    @Override
    public String getAppSecret() {
        return DeviceInfo.APP_SECRET;
    }

    /**
     * Maps server error codes from the temp login response to Chinese texts for
     * TempLoginHttpCallback. Unknown codes become the unknown-error text followed by the number,
     * so 107 gives "未知错误107".
     */
    String getErrorText(int code) {
        switch (code) {
            case 103:
                return "sign签名验证失败";
            case 102:
                return "缺少游戏ID或设备ID";
            case 104:
                return "设备ID已经绑定";
            case 105:
                return "数据库出错，保存帐号失败";
            case 106:
                return "sydid设备没有对应帐号";
            default:
                return "未知错误" + code;
        }
    }

    /**
     * Follows the same pattern for the game-key lookup used by TransformKeyCallback; for example,
     * 1003 means the gamekey was empty.
     */
    final String getGameErrorText(int code) {
        switch (code) {
            case 1003:
                return "gamekey为空";
            case 1004:
                return "没有找到游戏对应关系";
            case 1100:
                return "请求异常,需要重新请求";
        }
        return "未知错误" + code;
    }

    @Override
    public void clearTempAccount() {
        // Blanks both stored tokens instead of removing the keys. commit writes synchronously.
        saveSharedPref(context, "temp", "");
        saveSharedPref(context, "normal", "");
    }

    private void saveSharedPref(Context context, String prefName, String token) {
        context.getSharedPreferences("user_infos", Context.MODE_PRIVATE).edit().putString(prefName, token).commit();
    }
}
