/*
 * Starts the demo game activity and exercises the shell around the game engine: the permission
 * request and looping splash video, the JSBridge calls from the game, the restart dialog, the
 * update check and lifecycle forwarding. What the shell sends is read back from log lines, with
 * scripts run in the game under the ConchJNI tag and engine calls under GameEngine. Most bridge
 * calls post work to the main looper, so each test idles it before checking. Tests that must catch
 * a process exit install a security manager, which tearDown removes.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layaair.game.config.config;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * Granted up front by start(true); in the pending case the request for these three is answered
     * with three results.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Removes a security manager a test set to catch System.exit, so it cannot leak into other
        // tests.
        System.setSecurityManager(null);
    }

    private MainActivity start(boolean granted) throws Exception {
        if (granted) {
            Application app = RuntimeEnvironment.getApplication();
            // Grants both on the shadow application and in the package info flags, marking every
            // requested permission granted, so either way of checking sees them granted.
            shadowOf(app).grantPermissions(PERMISSIONS);
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
            Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        }
        // Cleared first so the log checks see only this start.
        ShadowLog.clear();
        controller = App.start();
        // Runs the work the start posted, such as showing the splash, before the test looks.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every script sent to the engine, in send order.
     */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static VideoView video(Dialog dialog) {
        return (VideoView) find(dialog.getWindow().getDecorView(), VideoView.class);
    }

    /**
     * Depth-first search of the view tree; returns the first view of the type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startWithPermissionsPendingPlaysTheSplashAfterTheAnswer() throws Exception {
        MainActivity activity = start(false);

        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first content child is exactly View, not a subclass.
        assertEquals(View.class, content.getChildAt(0).getClass());
        assertEquals("https://ready-web.example/game/index.js", Res.gameUrl);
        assertTrue(Res.use4399 && Res.usePhone && !Res.useTencent);
        // The engine is started with thread mode 3, the game URL, zh-cn and the cache directory.
        assertTrue(logged("GameEngine", "init threadMode=3 gameUrl=" + Res.gameUrl + " localize=zh-cn cacheDir="
                + activity.getCacheDir().getAbsolutePath()));
        // Starting creates the log file in a folder ending in MSH5_LogCat.
        assertTrue(new File(FileUtils.PATH_LOGCAT + FileUtils.FILE_LOGCAT).exists());
        assertTrue(FileUtils.PATH_LOGCAT.endsWith("MSH5_LogCat/"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(SDKPlatform.PermissionRequestCode, request.requestCode);
        // While the permission answer is pending the splash is not shown.
        assertFalse(MainActivity.mVideoDialog.isShowing());

        // new int[3] is three zeros, PERMISSION_GRANTED for each permission, and this answer alone
        // starts the splash.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertTrue(MainActivity.mVideoDialog.isShowing());
        VideoView splash = video(MainActivity.mVideoDialog);
        assertTrue(splash.isPlaying());
        // Finishing the splash starts it again, so it loops until hidden.
        shadowOf(splash).getOnCompletionListener().onCompletion(null);
        assertTrue("the splash loops", splash.isPlaying());
        assertTrue(MainActivity.mVideoDialog.isShowing());
    }

    @Test
    public void startWithPermissionsGrantedPlaysTheSplashAtOnce() throws Exception {
        MainActivity activity = start(true);
        // With permissions already granted no request is made and the splash shows at once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(MainActivity.mVideoDialog.isShowing());
    }

    @Test
    public void hideSplashSendsEquipmentInfoOnlyForTrue() throws Exception {
        start(true);
        // A first argument other than true only hides the splash and sends no script.
        JSBridge.hideSplash("false", "none");
        idle();
        assertFalse(MainActivity.mVideoDialog.isShowing());
        assertTrue(scripts().isEmpty());

        JSBridge.hideSplash("true", "none");
        idle();
        Equipment equipment = MainActivity.equipment;
        // The equipment info is a JSON string inside a single-quoted script call, with version
        // code 249.
        assertEquals("JsbMgr.GetEquipmentInfo('{\"isSimulator\":" + equipment.isSimulator() + ",\"deviceName\":\""
                + equipment.getDeviceName() + "\",\"versionCode\":249}')", scripts().get(0));
    }

    @Test
    public void gameVideoTellsTheGameWhenItEnds() throws Exception {
        start(true);
        // The game video reuses the splash dialog, but on completion it closes and tells the game
        // through closeVideo.
        JSBridge.playVideo();
        idle();
        VideoView video = video(MainActivity.mVideoDialog);
        assertTrue(video.isPlaying());
        assertTrue(scripts().isEmpty());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(MainActivity.mVideoDialog.isShowing());
        assertEquals("JsbMgr.closeVideo()", scripts().get(0));
    }

    @Test
    public void urlVideoShowsInItsWindowAndCloses() throws Exception {
        start(true);
        // The numbers are position and size, copied into the window's layout params; the last
        // argument makes the video loop.
        JSBridge.ShowUrlVideo("https://ready-web.example/v.mp4", 10, 20, 300, 200, true);
        idle();
        Dialog window = MainActivity.mVideoUrlDialog;
        assertTrue(window.isShowing());
        WindowManager.LayoutParams lp = window.getWindow().getAttributes();
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);
        VideoView video = video(window);
        assertTrue(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue("a looping video goes on", video.isPlaying());

        // Closing hides the window and stops the video.
        JSBridge.CloseUrlVideo();
        idle();
        assertFalse(window.isShowing());
        assertFalse(video.isPlaying());
    }

    @Test
    public void gameLogIsAppendedInOrderAndSurvivesALostFile() throws Exception {
        start(true);
        File log = new File(FileUtils.PATH_LOGCAT + FileUtils.FILE_LOGCAT);
        JSBridge.LogToJava("first");
        JSBridge.LogToJava("second");
        idle();
        // Lines land after idling, each ended by a newline, in call order.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        // After the file is lost, the next line recreates it.
        assertTrue(log.delete());
        JSBridge.LogToJava("third");
        idle();
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("third\n"));
    }

    @Test
    public void scriptCallsAreEscapedForTheGame() throws Exception {
        start(true);
        // SetText only logs under JSBridge and the generic call sends no script.
        JSBridge.SetText("hello");
        JSBridge.GenericCallFromGameEngine("t", "p");
        idle();
        assertTrue(logged("JSBridge", "hello"));
        assertTrue(scripts().isEmpty());

        // These two send scripts without idling; backslashes, quotes, newlines and carriage
        // returns are escaped with a backslash so the argument stays one single-quoted string.
        JSBridge.GenericNotifyToGameEngine("t", "it's");
        JSBridge.LoginData("a\\b\n'c'\r");
        assertEquals("JsbMgr.GenericNotifyFromNative('t','it\\'s')", scripts().get(0));
        assertEquals("JsbMgr.LoginData('a\\\\b\\n\\'c\\'\\r')", scripts().get(1));
    }

    @Test
    public void restartDialogIgnoresBackAndItsButtonRelaunchesAndExitsAsExitGameDoes() throws Exception {
        start(true);
        JSBridge.showDialog();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A full back press, down then up, leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // Turns System.exit into a SecurityException carrying its status and allows every other
        // permission, so the test sees the exit instead of the test JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The positive button exits with status 0, the same as ExitGame below.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        try {
            JSBridge.ExitGame();
            idle();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // The relaunch shows as an alarm left scheduled.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void apkUpdateCheckRestartsTheEngineOnlineAndAsksForSettingsOffline() throws Exception {
        MainActivity activity = start(true);
        // Online, the check replaces the engine view, seen as a different first content child.
        View before = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.checkApkUpdate(activity);
        idle();
        View after = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse("a new engine view", before == after);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, but CheckNetwork=0 makes isOpenNetwork report true without checking.
        shadowOf(cm).setActiveNetworkInfo(null);
        config.GetInstance().init(new ByteArrayInputStream("CheckNetwork=0".getBytes()));
        assertTrue("no check, no question", activity.isOpenNetwork(activity));

        // The update check still asks about network settings, and its 否 button finishes the
        // activity.
        activity.checkApkUpdate(activity);
        idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("否", settings.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngineAndTheSdk() throws Exception {
        start(true);
        // A second launch brought to the front finishes in onCreate, and destroying it must not
        // log the OperateCenter destroy.
        Intent relaunch = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, relaunch).create();
        assertTrue(again.get().isFinishing());
        again.destroy();
        assertFalse("the live session stays", logged("OperateCenter", "destroy"));
        // The first activity's steps reach the engine, and its destroy ends the OperateCenter
        // session.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(logged("GameEngine", "onPause"));
        assertTrue(logged("GameEngine", "onResume"));
        assertTrue(logged("GameEngine", "onDestroy"));
        assertTrue(logged("OperateCenter", "destroy"));
    }
}
