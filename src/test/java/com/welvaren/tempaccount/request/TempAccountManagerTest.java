/*
 * Runs the temp-account manager against a stub backend that is started before each test, covering
 * key requests, temp login, key transform, the scheduled login timeout and the stored device
 * identity. Answers arrive asynchronously into a Recorder, which turns every callback into a line
 * of text, and its await blocks until the first line lands. The timeout test drives the main
 * looper by hand instead, so scheduled timeouts fire only when idle advances the clock.
 */
package com.welvaren.tempaccount.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.request.callback.KeyCallback;
import com.welvaren.tempaccount.request.callback.KeyTransformCallback;
import com.welvaren.tempaccount.request.callback.LoginCallback;
import com.welvaren.tempaccount.request.callback.TempLoginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class TempAccountManagerTest {

    /** Every answer a caller gets, as text. */
    static class Recorder implements LoginCallback, KeyCallback, KeyTransformCallback, TempLoginCallback {
        /**
         * Also shared with ResponseCallbacksTest, which pops entries off its end.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(TempUser u) {
            // Fields are joined by slashes, so an empty field shows as nothing between them, as in
            // user //acc9.
            events.add(u == null ? "user null" : "user " + u.getSuid() + "/" + u.getUsername() + "/" + u.getBindAccount());
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public void onKeyReceived(String id) {
            events.add("key id " + id);
        }

        @Override
        public void onTransformed(String clientId, String clientKey) {
            events.add("client " + clientId + " " + clientKey);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        String await() {
            // Returns the first answer; later answers stay in events for the caller to check.
            Await.until("an answer", () -> !events.isEmpty());
            return events.get(0);
        }
    }

    private Application app;
    private TempAccountManager manager;

    @Before
    public void setUp() throws Exception {
        // Started before every test, because one test stops it and the manager's requests need it.
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        manager = new TempAccountManager(app);
    }

    @Test
    public void keyRequestLogsTheDeviceIntoItsAccount() {
        Recorder first = new Recorder();
        new KeyRequest(manager, first).start();
        // The back-reference \1 requires the username to be temp_ plus the same number as the
        // suid, and the empty tail requires no bind account.
        assertTrue(first.await(), first.events.get(0).matches("user (\\d+)/temp_\\1/"));
        Recorder again = new Recorder();
        // A second manager on the same app must reach the same account, so the device identity
        // outlives a manager.
        new KeyRequest(new TempAccountManager(app), again).start();
        again.await();
        assertEquals(first.events, again.events);

        // A null stored key ends in a success with a null user, while an empty stored key fails
        // with -20.
        assertEquals("user null", keyRequestWithStoredKey(null));
        assertEquals("error -20 use net key decode failed", keyRequestWithStoredKey(""));
    }

    private String keyRequestWithStoredKey(final String key) {
        // Only the key lookup is replaced; the rest of the manager stays real.
        TempAccountManager keyless = new TempAccountManager(app) {
            @Override
            public String getKeyById(String keyId) {
                return key;
            }
        };
        Recorder recorder = new Recorder();
        new KeyRequest(keyless, recorder).start();
        return recorder.await();
    }

    @Test
    public void tempLoginAloneAndWithTheBackendDown() throws Exception {
        Recorder up = new Recorder();
        manager.tempLogin(manager.getDeviceKey(), up);
        assertTrue(up.await(), up.events.get(0).matches("user \\d+/temp_\\d+/"));
        // Restarted in finally so a failed assertion does not leave the backend down for later
        // tests.
        BackendServer.stop();
        try {
            Recorder down = new Recorder();
            manager.tempLogin(manager.getDeviceKey(), down);
            assertEquals("error -5 无法连接服务器", down.await());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void transformKeyKnownAndUnknownGame() {
        Recorder known = new Recorder();
        manager.transformKey("115863", known);
        // Game 115863 maps to client id sy115863 and a key of 32 hex digits; an unmapped game gets
        // -41.
        assertTrue(known.await(), known.events.get(0).matches("client sy115863 [0-9a-f]{32}"));
        Recorder unknown = new Recorder();
        manager.transformKey("999999", unknown);
        assertEquals("error -41 没有找到游戏对应关系", unknown.await());
    }

    @Test
    public void scheduledTimeoutUnlessCancelled() {
        Recorder replaced = new Recorder();
        Recorder timedOut = new Recorder();
        // The second schedule replaces the first, so only the later recorder ever times out.
        manager.scheduleTempLogin(500, replaced);
        manager.scheduleTempLogin(500, timedOut);
        // 400 ms is short of the 500 ms deadline; another 200 ms, 600 in all, passes it.
        idle(400);
        assertTrue(timedOut.events.isEmpty());
        idle(200);
        assertEquals("[timeout]", timedOut.events.toString());
        assertTrue(replaced.events.isEmpty());

        Recorder cancelled = new Recorder();
        // Each of cancel, cancelTimeout and release clears a pending timeout, and a second
        // cancelTimeout does not throw, so idling 500 ms records nothing.
        manager.scheduleTempLogin(100, cancelled);
        manager.cancel();
        manager.scheduleTempLogin(100, cancelled);
        manager.cancelTimeout();
        manager.cancelTimeout();
        manager.scheduleTempLogin(100, cancelled);
        manager.release();
        idle(500);
        assertTrue(cancelled.events.isEmpty());
        // release leaves the manager destroyed, and a later cancel clears that flag again.
        assertTrue(manager.isDestroyed());
        manager.cancel();
        assertFalse(manager.isDestroyed());
    }

    @Test
    public void clearTempAccountAndDeviceIdentity() {
        // clearTempAccount blanks both the temp and normal tokens to empty strings; getString
        // returns "" here, not the null default, so the entries are kept.
        SharedPreferences tokens = app.getSharedPreferences("user_infos", 0);
        tokens.edit().putString("temp", "t1").putString("normal", "n1").commit();
        manager.clearTempAccount();
        assertEquals("", tokens.getString("temp", null));
        assertEquals("", tokens.getString("normal", null));

        // A new manager reads the same device id and key, and looking up the device id returns the
        // device key.
        TempAccountManager later = new TempAccountManager(app);
        assertNotNull(manager.getDeviceKey());
        assertEquals(manager.getDeviceId(), later.getDeviceId());
        assertEquals(manager.getDeviceKey(), later.getDeviceKey());
        assertEquals(manager.getDeviceKey(), manager.getKeyById(manager.getDeviceId()));
        assertTrue(manager.isSupported());
        assertFalse(manager.getAppSecret().isEmpty());
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs whatever falls due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
