/*
 * Starts a LayaAir game in a full-screen activity and passes its lifecycle on to the game engine
 * and to SDKPlatform. onCreate sets up the window and reads config.json. It then ends an instance
 * that was only brought to the front. Otherwise it builds the SDK router, the background video,
 * the file helper and, last, the engine view through initEngine. Static fields such as self and
 * sdkPlatform let the other classes reach this instance. A second path, checkApkUpdate, checks the
 * network and can open the wireless settings; on return, onActivityResult reruns the check before
 * the engine is built.
 */
package demo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

public class MainActivity extends Activity {
    public static String TAG="MainActivity";
    public static final int AR_CHECK_UPDATE = 1;

    /**
     * Set only after the brought-to-front check, so an instance that finishes early never becomes
     * self; onDestroy depends on this.
     */
    public static MainActivity self;
    public static Context mContext;    //上下文对象
    public static Bundle bundle;

    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy=null;
    /**
     * isLoad becomes true at the end of initEngine; pause, resume and destroy reach mPlugin only
     * after that, because it is null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;

    public static SplashDialog mSplashDialog;
    public static FileUtils fileUtils;
    public static Equipment equipment;
    public static VideoDialog mVideoDialog;
    public static VideoUrlDialog mVideoUrlDialog;
    public static SDKPlatform sdkPlatform;

    /**
     * True while a required permission is still missing; the background video then waits for
     * onRequestPermissionsResult.
     */
    private boolean mDelayPlayVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // requestFeature has to run before content is set, which happens later in initEngine
        // through setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;

        JsonUtils.readJson("config.json");
        Log.i(TAG, "JsonUtils readJson");

        //刘海屏适配，内容延伸到刘海区域
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            View decorView = getWindow().getDecorView();
            // Layout-stable plus layout-fullscreen lets the content draw behind the status bar
            // while the insets stay fixed.
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }

        //被重新带到前台时结束当前实例
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returns before self and sdkPlatform are reassigned, so both keep pointing at the
            // running instance.
            finish();
            return;
        }

        self = this;
        sdkPlatform = new SDKPlatform();
        // True here means at least one of the three permissions in PermissionManager lacks its
        // granted flag.
        mDelayPlayVideo = !PermissionManager.AllPermissionGranted(getPackageManager(), getPackageName());
        sdkPlatform.init(savedInstanceState);
        Log.i(TAG, "sdkPlatform");

        JSBridge.mMainActivity = this;
        equipment = new Equipment();

        mVideoDialog = new VideoDialog(this);
        mVideoUrlDialog = new VideoUrlDialog(this);
        // While permissions are pending, the video is only pre-warmed; onRequestPermissionsResult
        // starts it once PermissionRequestCode comes back. The Tencent path has already asked for
        // them in sdkPlatform.init; the others ask here.
        if (mDelayPlayVideo) {
            mVideoDialog.PreWarmVideo("bg.mp4");
            if (!Res.useTencent) {
                PermissionManager.TryRequestUnGrantedPermissions(this, SDKPlatform.PermissionRequestCode);
            }
        } else {
            // Everything is granted, so the video starts at once.
            mVideoDialog.showVideo(false, "bg.mp4", true, false);
        }
        Log.i(TAG, "mVideoDialog showVideo");

        fileUtils = new FileUtils();
        fileUtils.init(this);
        Log.i(TAG, "fileUtils init");

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        //设置屏幕常亮

        initEngine();
    }

    /**
     * Builds the engine and installs its view as the window content. The runtime proxy and the
     * localize and gameUrl options are set before game_plugin_init(3), and the view is fetched
     * after it. Setting isLoad lets lifecycle calls reach the engine. The navigation bar is then
     * hidden, and a listener is installed that hides it again later.
     */
    public void initEngine(){
        mProxy = new RuntimeProxy(this);

        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);

        mPlugin.game_plugin_set_option("localize", Res.localize);
        mPlugin.game_plugin_set_option("gameUrl", Res.gameUrl);

        mPlugin.game_plugin_init(3);
        View gameView = mPlugin.game_plugin_get_view();

        Log.i(TAG, "get gameView");
        setContentView(gameView);

        isLoad = true;
        hideBottomMenu();
        onSystemUiVisibilityChange();
    }

    /**
     * Returns true without checking when config's m_bCheckNetwork is off. Otherwise it returns
     * true only if an active network exists and is both available and connected. No active network
     * gives false.
     */
    public boolean isOpenNetwork(Context context) {
        if(!config.GetInstance().m_bCheckNetwork)
        {
            return true;
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager.getActiveNetworkInfo() != null)
        {
            return connManager.getActiveNetworkInfo().isAvailable()&&connManager.getActiveNetworkInfo().isConnected();
        }

        return false;
    }

    /**
     * A yes answer opens the network settings through startActivityForResult with requestCode, so
     * the return arrives in onActivityResult. A no answer cancels and finishes the activity.
     * Tapping outside does not close the dialog. context must be an Activity, since both buttons
     * cast it.
     */
    public void settingNetwork(final Context context,final int requestCode)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系")
                .setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Intent intent = null;
                    //判断手机系统的版本  即API大于10 就是3.0或以上版本
                    if(Integer.valueOf(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1){
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    }else{
                        intent = new Intent();
                        // Older releases get an explicit component for the settings app's wireless
                        // screen instead of the settings action.
                        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity)context).startActivityForResult(intent,requestCode);
                }catch(Exception e){
                    e.printStackTrace();
                }

                return;
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity)context).finish();
            }
        });
        AlertDialog alert=builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Calls back with 1 when config's IsHandleUpdateAPK is missing or "0", meaning the app does
     * not handle its own update. Otherwise AutoUpdateAPK produces the value, which is passed
     * through. With no network it shows settingNetwork and never calls back. The check then
     * restarts from onActivityResult with AR_CHECK_UPDATE.
     */
    public void checkApkUpdate(final Context context,final ValueCallback<Integer> callback)
    {
        // -------网络连接
        if(!isOpenNetwork(context))
        {
            settingNetwork(context,AR_CHECK_UPDATE);
            return;
        }

        String s = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
        if("0".equals(s))
        {
            android.util.Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");

            callback.onReceiveValue(1);
        }
        else
        {
            android.util.Log.e("0", "==============Java流程 checkApkUpdate");

            new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                @Override
                public void onReceiveValue(Integer value) {
                    android.util.Log.e("", ">>>>>>>>>>>>>>>>>>");

                    callback.onReceiveValue(value);
                }
            });
        }
    }

    /**
     * Loads config.ini from the assets on the classpath, then runs the check. A value of 1 builds
     * the engine; any other value finishes the activity. An IOException while reading is logged,
     * and the check still runs.
     */
    public void checkApkUpdate(final Context context)
    {
        try (InputStream input = getClass().getResourceAsStream("/assets/config.ini")) {
            config.GetInstance().init(input);
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkApkUpdate(context,new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {

                if (value == 1)
                {
                    initEngine();
                }
                else
                {
                    finish();
                }
            }
        });
    }

    /**
     * AR_CHECK_UPDATE marks a return from the settings screen and reruns the whole update check.
     * Every result, including that one, is also passed to sdkPlatform.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(AR_CHECK_UPDATE == requestCode)
        {
            checkApkUpdate(this);
        }

        sdkPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The only button schedules the launch intent on AlarmManager and then ends the process with
     * System.exit(0), so the app comes back as a new process. FLAG_ONE_SHOT lets the pending
     * intent fire once.
     */
    public void showDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setMessage("加载游戏失败，可能由于您的网络不稳定，请退出重进")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = MainActivity.this.getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(MainActivity.this.getBaseContext().getPackageName());
                        PendingIntent restartIntent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 0, intent,
                                PendingIntent.FLAG_ONE_SHOT);
                        //退出程序
                        AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                                restartIntent); // 100毫秒钟后重启应用

                        System.exit(0);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes non-repeated Back events so Back cannot close the dialog; other keys
                // and repeats fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        }).create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkPlatform.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first result for PermissionRequestCode starts the delayed video whatever the user
        // granted. Clearing the flag stops later results from starting it again.
        if (mDelayPlayVideo && requestCode == SDKPlatform.PermissionRequestCode) {
            mDelayPlayVideo = false;
            mVideoDialog.showVideo(false, "bg.mp4", true, false);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkPlatform.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An instance that finished early in onCreate never built mPlugin, so the engine call is
        // skipped.
        if(isLoad){
            mPlugin.game_plugin_onPause();
        }

        sdkPlatform.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isLoad){
            mPlugin.game_plugin_onResume();
        }

        hideBottomMenu();
        sdkPlatform.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isLoad){
            mPlugin.game_plugin_onDestory();
        }

        // An instance that finished early in onCreate never owned the SDK session.
        if (self == this) {
            sdkPlatform.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After any change in system UI visibility, hideBottomMenu runs again two seconds later. Each
     * change posts its own delayed task on a new Handler bound to the calling thread's looper.
     */
    protected void onSystemUiVisibilityChange() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideBottomMenu();
                            }
                        }, 2000);
                    }
                });
    }

    /**
     * Reads the view from mPlugin, so the engine must already exist. From KITKAT on, it applies
     * immersive hide-navigation with the stable and layout flags to both the decor view and the
     * game view, then adds translucent navigation. Between HONEYCOMB and KITKAT, exclusive, it
     * sets a raw flag value. Earlier releases get nothing.
     */
    protected void hideBottomMenu()
    {
        View gameView = mPlugin.game_plugin_get_view();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
            gameView.setSystemUiVisibility(8);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

            gameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
