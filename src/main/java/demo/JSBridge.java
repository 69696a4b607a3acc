/*
 * Connects the game's script layer with native code in both directions. The public static methods
 * are entry points called from script; most post their work to a Handler on the main looper so
 * dialogs, SDK calls and file writes run on the UI thread. LoginData, sendEquipmentInfo,
 * closeVideo and GenericNotifyToGameEngine send results back by handing a JavaScript call string
 * to ConchJNI.RunJS, and every string placed inside those single-quoted arguments passes through
 * escapeJs. The methods rely on static members of MainActivity (sdkPlatform, the video dialogs,
 * equipment, fileUtils, self) being set before script calls them.
 */
package demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    public static Activity mMainActivity;

    /**
     * Created when the class loads and bound to the main looper, so posted runnables run on the UI
     * thread in post order whatever thread the caller is on.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static String TAG = "JSBridge";

    // 隐藏引导页
    public static void hideSplash(final String value, final String channel) {
        Log.d(TAG, "hideSplash");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mVideoDialog.dismissSelf();
                Log.d(TAG, "hideSplash value:" + value);
                // Only the exact string "true" sends device info and starts auto login with the
                // channel; any other value just dismisses the splash video.
                if (value.equals("true")) {
                    sendEquipmentInfo();
                    MainActivity.sdkPlatform.autoLogin(channel);
                }

            }
        });
    }

    // 设置字体颜色
    public static void setFontColor(final String fontColor) {
        Log.d(TAG, "setFontColor");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // 设置提示内容,参数自定义。
    public static void setTips(JSONArray params) {
        Log.d(TAG, "setTips");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // 设置背景颜色
    public static void bgColor(final String color) {
        Log.d(TAG, "bgColor");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // 加载进度
    public static void loading(final double value) {
        Log.d(TAG, "loading");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // 显示信息文本。
    public static void showTextInfo(final  boolean show) {
        Log.d(TAG, "showTextInfo");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 播放引导页视频
    public static void playVideo() {
        Log.d(TAG, "playVideo");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run show");
                MainActivity.mVideoDialog.showVideo(true, "bg.mp4");
            }
        });
    }

    // 关闭视频
    public static void closeVideo() {
        // Runs directly on the calling thread, without going through the handler.
        ConchJNI.RunJS("JsbMgr.closeVideo()");
    }

    // 调用登录
    public static void Login(final String SDKChannel, final String localChannel, final String phoneNum, final String smsCode) {
        Log.d(TAG, "Login");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run show");
                MainActivity.sdkPlatform.Login(SDKChannel,localChannel,phoneNum,smsCode);
            }
        });

    }

    //用户登录回调
    public static void LoginData(String data) {
        // Called from SDK callbacks on whatever thread they use; the payload sits inside single
        // quotes, so escaping keeps a quote in the JSON from ending the argument early.
        Log.e(TAG, "LoginData");
        ConchJNI.RunJS("JsbMgr.LoginData('"+escapeJs(data)+"')");
    }

    //请求发送验证码
    public static void SendSmsCode(final String phoneNum) {
        Log.d(TAG, "SendSmsCode");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.sdkPlatform.sendSmsCode(phoneNum);
            }
        });
    }

    //发送设备信息
    public static void sendEquipmentInfo() {
        Log.e(TAG, "sendEquipmentInfo");
        JSONObject jsonData = new JSONObject();
        try {
            // If any put throws JSONException, RunJS is skipped and nothing reaches the script.
            jsonData.put("isSimulator",MainActivity.equipment.isSimulator());
            jsonData.put("deviceName",MainActivity.equipment.getDeviceName());
            jsonData.put("versionCode",MainActivity.equipment.getVersionCode());
            ConchJNI.RunJS("JsbMgr.GetEquipmentInfo('"+escapeJs(jsonData.toString())+"')");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //登出接口
    public static void LoginOut() {
        Log.d(TAG, "LoginOut");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.sdkPlatform.LoginOut();
            }
        });
    }

    //退出游戏
    public static void ExitGame() {
        Log.d(TAG, "ExitGame");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the whole process with status 0 once the main thread reaches this runnable.
                System.exit(0);
            }
        });
    }

    //把游戏日志写入本地文件
    public static void LogToJava(final String logData) {
        Log.d(TAG, "LogToJava");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The path is read when the runnable runs, so it reflects whatever FileUtils.init
                // set last; the boolean result of the write is not checked.
                MainActivity.fileUtils.writeData(FileUtils.PATH_LOGCAT + FileUtils.FILE_LOGCAT,logData);
            }
        });
    }

    public static void SetText(final String text) {
        Log.d(TAG, "SetText");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,text);
            }
        });
    }

    //顶部播放url视频
    public static void ShowUrlVideo(final String url, final double x, final double y, final double w, final double h, final boolean isLoop) {
        Log.d(TAG, "ShowUrlVideo");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mVideoUrlDialog.showVideo(url,x,y,w,h,isLoop);
            }
        });
    }

    //关闭视频
    public static void CloseUrlVideo() {
        Log.d(TAG, "CloseUrlVideo");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mVideoUrlDialog.closeVideo();
            }
        });
    }
    //显示对话框
    public static void showDialog(){
        Log.d(TAG, "showDialog");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.self.showDialog();
            }
        });
    }

    /**
     * Only logs; nothing is forwarded.
     */
    public static void GenericCallFromGameEngine(String token, String param) {
        Log.d(TAG, "GenericCallFromGameEngine, token " + token + " param " + param);
    }

    public static void GenericNotifyToGameEngine(String token, String param) {
        Log.d(TAG, "GenericNotifyToGameEngine, token " + token + " param " + param);
        // Each %s lands inside single quotes; a null argument comes back null from escapeJs and is
        // formatted as the text null.
        String parameters = String.format("JsbMgr.GenericNotifyFromNative('%s','%s')", escapeJs(token), escapeJs(param) );
        ConchJNI.RunJS(parameters);
    }

    // 转义后放入JS单引号字符串中
    private static String escapeJs(String s) {
        // Null passes through unchanged, so callers that concatenate it produce the text null
        // inside the quotes.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; the text a'b\c becomes a\'b\\c.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
