/*
 * Receives Tencent MSDK login notifications and routes each result to the game or back into the
 * login flow. Both callbacks funnel into handleLoginResult, which switches on retCode and either
 * sends the SDK's formatted text of the result to the script through JSBridge.LoginData or asks
 * sdkPlatform to log in again.
 */
package demo;

import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class LoginObserver implements MSDKLoginObserver {

    private static String TAG = "LoginObserver";
    @Override
    public void onLoginRetNotify(MSDKLoginRet loginRet) {
        MSDKLog.d("onLoginRetNotify, result = " + PluginMSDKLifecycle.formatString(loginRet));
        handleLoginResult(loginRet);
    }

    @Override
    public void onBaseRetNotify(MSDKRet baseRet) {
        MSDKLog.d("onBaseRetNotify, result = " + PluginMSDKLifecycle.formatString(baseRet));
        handleLoginResult(baseRet);
    }

    /**
     * 处理登录结果回调
     */
    private void handleLoginResult(MSDKRet ret) {
        switch (ret.retCode) {
            case 0:
                Log.i(TAG,"登录成功---" + PluginMSDKLifecycle.formatString(ret));

                // A success is forwarded only when its formatted text contains channel_info; a
                // code 0 result without it is dropped silently.
                if(PluginMSDKLifecycle.formatString(ret).contains("channel_info")){
                    JSBridge.LoginData(PluginMSDKLifecycle.formatString(ret));
                }

                break;
            case 1013:
                showResult("异账号", PluginMSDKLifecycle.formatString(ret));
                break;
            case 1011:
                showResult("异账号：使用URL登陆成功", PluginMSDKLifecycle.formatString(ret));
                break;
            case 1014:
                showResult("异账号：通过URL将票据刷新", PluginMSDKLifecycle.formatString(ret));
                break;
            case 1012:
                showResult("异账号：需要进入登陆页", PluginMSDKLifecycle.formatString(ret));
                break;
            // Code 20 is ignored: nothing is sent to the script.
            case 20:
                break;
            default:
                // Codes 15 and 16 restart login instead of reporting; every other unlisted code
                // still reaches the script through showResult.
                if (ret.retCode == 15 || ret.retCode == 16) {
                    MainActivity.sdkPlatform.LoginAgain();
                } else {
                    showResult("登录通知（未知消息）", PluginMSDKLifecycle.formatString(ret));
                }
                break;
        }
    }

    /**
     * The title is only logged; the script receives just the message text.
     */
    private void showResult(String title, String msg) {
        Log.i(TAG,title+"---"+msg);
        JSBridge.LoginData(msg);
    }
}
