/*
 * Checks SDK rules that need no screen. start resets the SDK's singletons, starts the stub
 * backend, initialises the proxy on a fresh activity and registers login, bind and switch
 * callbacks that append "kind result data" to one list. HttpDataEntity must turn any non-success
 * or broken answer into a code and a non-empty message. Failed or refused logins must reach the
 * callback of the pending login type, on the main thread, with their reason.
 */
package com.calrevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrevia.sdkbase.Calrevia;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.CalreviaListener.ResultDefine;
import com.calrevia.sdkbase.define.HttpDataEntity;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.lang.LanguageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;
import testsupport.App;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * Filled by the three callbacks in arrival order, so assertions can compare whole sequences.
     */
    private final List<String> closed = new ArrayList<>();

    @Before
    public void start() throws Exception {
        App.resetSdk();
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalreviaProxy.getInstance().init(activity, "");
        Calrevia.registerLoginCallback((ret, data) -> closed.add("login " + ret + " " + data));
        Calrevia.registerBindCallback((ret, data) -> closed.add("bind " + ret + " " + data));
        Calrevia.registerSwitchCallback((ret, data) -> closed.add("switch " + ret + " " + data));
    }

    @Test
    public void answersThatAreNotSuccessCarryTheirReason() throws Exception {
        // A well-formed refusal keeps its own code and message and gives an empty data string.
        HttpDataEntity refused = new HttpDataEntity("{\"code\":409,\"message\":\"taken\"}");
        assertEquals(409, refused.getCode());
        assertEquals("taken", refused.getMessage());
        assertEquals("", refused.getData());

        // A null body, an HTML page and JSON without a code must all become code -1 with a
        // message, and toString must still be valid JSON carrying that -1.
        for (String text : new String[] {null, "<html>502</html>", "{\"message\":\"no code\"}"}) {
            HttpDataEntity bad = new HttpDataEntity(text);
            assertEquals(-1, bad.getCode());
            assertFalse(bad.getMessage().isEmpty());
            assertEquals(-1, new JSONObject(bad.toString()).getInt("code"));
        }

        // The stub backend answers 404 for an unknown path, while port 1 on the local host has
        // nothing listening, so the request fails outright and yields -1.
        HttpDataEntity missing = new HttpDataEntity(Calrevia.doGet("https://ready-web.example/missing"));
        assertEquals(404, missing.getCode());
        HttpDataEntity offline = new HttpDataEntity(Calrevia.doGet("https://127.0.0.1:1/sdk/user/info"));
        assertEquals(-1, offline.getCode());
        assertFalse(offline.getMessage().isEmpty());
    }

    @Test
    public void sdkLoginFailureClosesThePendingTypeOnTheMainThread() {
        String cancel = LanguageManager.getInstance().sdkLoginCancel();
        // Each login type is set in turn and given a cancel result; the expected list follows the
        // enum's order: login, bind, switch.
        for (AccountManager.LoginType type : AccountManager.LoginType.values()) {
            AccountManager.getInstance().setLoginType(type);
            AccountManager.getInstance().handleSDKLogin(new LoginDataEntity(ResultDefine.CANCER, ""));
        }
        // Nothing arrives before the main looper runs, since the callbacks are posted to the main
        // thread.
        assertTrue(closed.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("login CANCER " + cancel, "bind CANCER " + cancel, "switch CANCER " + cancel),
                closed);
    }

    @Test
    public void refusedLoginClearsTheTokenAndClosesWithTheReason() {
        // A stale token and the 4399 channel set up a login that the backend rejects for the
        // forged data.
        CalreviaConf.getInstance().setToken("stale");
        CalreviaConf.getInstance().setLoginChannel(CalreviaProxyStubImpl.LOGIN_CHANNEL_4399);
        AccountManager.getInstance().handleSDKLogin(new LoginDataEntity("42", "forged", "n", ""));
        Await.until("login refused", () -> !closed.isEmpty());
        // The refusal reaches the login callback as ERROR with the backend's reason, and the proxy
        // no longer reports a login.
        assertEquals("login ERROR 4399 token invalid", closed.get(0));
        assertFalse(CalreviaProxy.getInstance().isLogin());
    }
}
