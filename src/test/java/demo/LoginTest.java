/*
 * Drives the game's logins through the started app against a stub backend: SMS codes, phone login,
 * the 4399 dialog, Tencent channels, the login observer, and CalreviaProxy login and bind. What
 * the game receives is read back from JsbMgr.LoginData scripts in the log, unescaped and parsed as
 * JSON, while proxy answers land in results, which Await polls. Logins that open a dialog are
 * answered by tapping the button with a given label on the latest dialog. Each test starts the app
 * first and switches useTencent off afterwards.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.define.CalreviaListener.ResultDefine;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.BackendServer;
import testsupport.App;
import testsupport.Await;

/** The game's logins through the started app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The phone number used for SMS codes and logins.
     */
    private static final String PHONE = "13800000000";
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        App.start();
    }

    @After
    public void reset() {
        // A static switch some tests turn on; resetting it keeps it from reaching later tests.
        Res.useTencent = false;
    }

    /** The JSON of each JsbMgr.LoginData script the game received. */
    private static List<JSONObject> loginData() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            if (item.msg.startsWith("JsbMgr.LoginData('")) {
                // 18 is the length of JsbMgr.LoginData(' and the last two characters are ')';
                // doubled backslashes become single ones before parsing.
                out.add(new JSONObject(item.msg.substring(18, item.msg.length() - 2).replace("\\\\", "\\")));
            }
        }
        return out;
    }

    private static JSONObject awaitLoginData(int n) throws Exception {
        // n counts from 1; waits for the nth script and returns it.
        Await.until("LoginData #" + n, () -> loginData().size() >= n);
        return loginData().get(n - 1);
    }

    /** Asks for a code for phone and reads it where the SMS went. */
    private static String smsCode(String phone) {
        // Only lines after this point count, so an older code for the same phone is never picked
        // up.
        int from = BackendServer.LOG.size();
        JSBridge.SendSmsCode(phone);
        String prefix = "sms code for " + phone + ": ";
        Await.until("sms code", () -> BackendServer.LOG.subList(from, BackendServer.LOG.size()).stream()
                .anyMatch(l -> l.startsWith(prefix)));
        List<String> log = BackendServer.LOG;
        // Scans from the newest line back; the wait above ensures a match, so the loop always
        // returns.
        for (int i = log.size() - 1; ; i--) {
            if (log.get(i).startsWith(prefix)) {
                return log.get(i).substring(prefix.length());
            }
        }
    }

    private static void tap(String text) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the positive then the negative button and clicks the one whose text matches,
        // idling before so the dialog exists and after so the click's work runs.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private void awaitResults(int n) {
        Await.until(n + " results", () -> results.size() >= n);
    }

    @Test
    public void smsCodeGoesToTheLogAndOnlyARefusalReachesTheGame() throws Exception {
        smsCode(PHONE);
        // An invalid number is refused and that is the only LoginData; the valid request sends the
        // game nothing.
        JSBridge.SendSmsCode("123");
        assertEquals("手机号验证失败", awaitLoginData(1).getString("message"));
        assertEquals(1, loginData().size());
    }

    @Test
    public void phoneLoginSendsTheAccountOrCodeZeroForAWrongCode() throws Exception {
        // A wrong code gives code 0 with the channel name; the real code gives channel 11, a token
        // and the masked number.
        JSBridge.Login("phone", "", PHONE, "wrong");
        assertEquals("{\"code\":0,\"channelname\":\"phone\"}", awaitLoginData(1).toString());
        JSBridge.Login("phone", "", PHONE, smsCode(PHONE));
        JSONObject data = awaitLoginData(2);
        assertEquals(11, data.getInt("channelid"));
        assertEquals("phone", data.getString("channelname"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals("138****0000", data.getJSONObject("data").getString("account_name"));
    }

    @Test
    public void loginWhoseAccountInfoFailsReachesTheGameAsCodeZero() throws Exception {
        // A success with no token reaches the game as code 0 with an empty channel name.
        new CalreviaLogin().onComplete(ResultDefine.SUCCESS, "{\"channel\":11}");   // no token: info refused
        assertEquals("{\"code\":0,\"channelname\":\"\"}", awaitLoginData(1).toString());
    }

    @Test
    public void hideSplashOnPhoneLogsInAsGuest() throws Exception {
        // Hiding the splash with phone as channel logs in as a guest, channel 3, with no channel
        // name.
        JSBridge.hideSplash("true", "phone");
        JSONObject data = awaitLoginData(1);
        assertEquals(3, data.getInt("channelid"));
        assertFalse(data.has("channelname"));
    }

    @Test
    public void login4399ByDialogThenLoginOutEndsBothSessions() throws Exception {
        JSBridge.Login("bralatix4399", "", "", "");
        // The 4399 login dialog is answered with its 登录 button.
        tap("登录");
        assertEquals("bralatix4399", awaitLoginData(1).getString("channelname"));
        assertTrue(CalreviaProxy.getInstance().isLogin());
        JSBridge.LoginOut();
        ShadowLooper.idleMainLooper();
        assertFalse(CalreviaProxy.getInstance().isLogin());
        final boolean[] in4399 = {true};
        // Initialising OperateCenter again reports whether a 4399 user is still logged in, so
        // LoginOut must have ended that session as well.
        OperateCenter.getInstance().init(MainActivity.self, new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogin, User user) {
                in4399[0] = isLogin;
            }

            public void onUserAccountLogout(boolean fromUserCenter) {
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }
        });
        assertFalse(in4399[0]);
        JSBridge.hideSplash("true", "bralatix4399");
        // Cancelling the dialog opened by hideSplash reaches the game as code 0 for that channel.
        tap("取消");
        assertEquals("{\"code\":0,\"channelname\":\"bralatix4399\"}", awaitLoginData(2).toString());
    }

    @Test
    public void login4399AfterACancelledBindIsALogin() throws Exception {
        // A bind on channel 10 whose dialog is cancelled must not block the next 4399 login.
        CalreviaProxy.getInstance().bindAccount(10, (ret, data) -> results.add(String.valueOf(ret)));
        tap("取消");
        JSBridge.Login("bralatix4399", "", "", "");
        tap("登录");
        assertEquals("bralatix4399", awaitLoginData(1).getString("channelname"));
    }

    @Test
    public void tencentLoginReplayLogoutAndSwitch() throws Exception {
        Res.useTencent = true;
        MainActivity.sdkPlatform.init(null);
        JSBridge.Login("wechatapp", "WeChat", "", "");
        assertEquals("WeChat", awaitLoginData(1).getString("channel"));
        JSBridge.Login("wechatapp", "QQ", "", "");
        JSONObject qq = awaitLoginData(2);
        assertTrue(qq.has("channel_info"));
        // Weibo sends nothing, so the third LoginData is the replay from hideSplash, carrying the
        // QQ token.
        JSBridge.Login("wechatapp", "Weibo", "", "");
        JSBridge.hideSplash("true", "wechatapp");
        JSONObject replay = awaitLoginData(3);
        assertEquals(qq.getString("token"), replay.getString("token"));
        JSBridge.LoginOut();
        ShadowLooper.idleMainLooper();
        // After LoginOut the stored login result has a nonzero retCode.
        assertNotEquals(0, MSDKPlatform.Login.getLoginRet().retCode);
        JSBridge.Login("wechatapp", "QQ", "", "");
        awaitLoginData(4);
        // SwitchUser clears the channel and sends no further LoginData, so the count stays at
        // four.
        MainActivity.sdkPlatform.SwitchUser(true);
        ShadowLooper.idleMainLooper();
        assertEquals("", MSDKPlatform.Login.getLoginRet().channel);
        assertEquals(4, loginData().size());
    }

    @Test
    public void loginObserverSendsCodesAndRetriesOn15And16() throws Exception {
        Res.useTencent = true;
        MainActivity.sdkPlatform.init(null);
        JSBridge.Login("wechatapp", "WeChat", "", "");
        awaitLoginData(1);
        LoginObserver observer = new LoginObserver();
        // Codes 1013 and 99 reach the game as ret_code, 20 sends nothing, and 15 and 16 retry the
        // login, so two more WeChat logins arrive after the codes: five in all.
        for (int code : new int[] {15, 16, 20, 1013, 99}) {
            observer.onLoginRetNotify(new MSDKLoginRet(0, code, ""));
        }
        awaitLoginData(5);
        // Idling after the fifth shows that no sixth arrives.
        ShadowLooper.idleMainLooper();
        List<JSONObject> sent = loginData();
        assertEquals(5, sent.size());
        assertEquals(1013, sent.get(1).getInt("ret_code"));
        assertEquals(99, sent.get(2).getInt("ret_code"));
        assertEquals("WeChat", sent.get(3).getString("channel"));
        assertEquals("WeChat", sent.get(4).getString("channel"));
    }

    @Test
    public void calreviaProxyLoginsReportToTheLoginListener() throws Exception {
        CalreviaProxy proxy = CalreviaProxy.getInstance();
        proxy.registerLoginCallback((ret, data) -> results.add(ret + " " + data));
        // nanoTime makes the email new on every run, so its first login with pw succeeds and the
        // next with another password gets the wrong-password error.
        String email = "{\"email\":\"p" + System.nanoTime() + "@example.com\",\"pwd\":\"";
        // Login with no arguments answers with channel 3.
        proxy.login();
        awaitResults(1);
        proxy.login(5, email + "pw\"}");
        awaitResults(2);
        proxy.login(5, email + "other\"}");
        awaitResults(3);
        proxy.login(11, "{\"phoneNumber\":\"" + PHONE + "\",\"smsCode\":\"" + smsCode(PHONE) + "\"}");
        awaitResults(4);
        proxy.login("10");
        tap("登录");
        awaitResults(5);
        // Malformed JSON gives no answer, so results stays at five.
        proxy.login(5, "{\"email\":");
        ShadowLooper.idleMainLooper();
        assertEquals(5, results.size());
        assertTrue(results.get(0).startsWith("SUCCESS {"));
        assertTrue(results.get(0).contains("\"channel\":3"));
        assertTrue(results.get(1).contains("\"channel\":5"));
        assertEquals(ResultDefine.ERROR + " wrong email or password", results.get(2));
        assertTrue(results.get(3).contains("\"channel\":11"));
        assertTrue(results.get(4).contains("\"channel\":10"));
    }

    @Test
    public void bindAddsIdentitiesToTheAccountUnlessAnotherOwnsThem() throws Exception {
        CalreviaProxy proxy = CalreviaProxy.getInstance();
        proxy.registerLoginCallback((ret, data) -> results.add(String.valueOf(ret)));
        // Channel 10 is logged in on its own account first, so after switching to the guest
        // account, binding channel 10 is refused as another account's.
        proxy.login(10);
        tap("登录");
        awaitResults(1);
        proxy.login();
        awaitResults(2);
        // A number fresh on every run, so the phone bind can succeed.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        proxy.bindAccount(11, "{\"phoneNumber\":\"" + phone + "\",\"smsCode\":\"" + smsCode(phone) + "\"}",
                (ret, data) -> results.add("bind " + ret));
        awaitResults(3);
        proxy.bindAccount(10, (ret, data) -> results.add("bind " + ret + " " + data));
        tap("登录");
        awaitResults(4);
        proxy.getUserInfo((ret, data) -> results.add(data));
        awaitResults(5);
        assertEquals("bind " + ResultDefine.ERROR + " this identity belongs to another account", results.get(3));
        // The guest account, channel 3, now lists the bound phone among its identities.
        JSONObject info = new JSONObject(results.get(4)).getJSONObject("data");
        assertEquals(3, info.getInt("channel_id"));
        assertTrue(info.getJSONArray("identities").toString().contains(phone));
    }
}
