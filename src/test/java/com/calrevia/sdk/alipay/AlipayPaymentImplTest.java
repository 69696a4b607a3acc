/*
 * Drives purchases through CalreviaProxy into the Alipay payment code against the stub backend,
 * with PayTask.setPaid choosing whether the payment step succeeds. The listener appends "code
 * result" strings, and report waits for the oldest one and removes it, so reports are checked in
 * arrival order. payAfter lets a test change backend or login state between the order and the
 * payment check, to cover kept, retried and refused orders.
 */
package com.calrevia.sdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.JoyLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.BackendServer;
import testsupport.App;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentImplTest {
    /**
     * The test thread polls and removes while the listener may add from another thread; a
     * copy-on-write list allows both without locking.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final CalreviaListener.PurchaseListener listener = (code, result) -> reports.add(code + " " + result);
    private final CalreviaProxy proxy = CalreviaProxy.getInstance();

    @Before
    public void startApp() throws Exception {
        App.start();
        // Every test begins unpaid and logged out, whatever an earlier test left behind.
        PayTask.setPaid(false);
        proxy.logout();
    }

    /**
     * A login counts as done once LoginData appears in the ConchJNI log.
     */
    private void login() {
        proxy.login();
        Await.until("guest login", () -> ShadowLog.getLogsForTag("ConchJNI").stream()
                .anyMatch(l -> l.msg.contains("LoginData")));
    }

    private String report() {
        Await.until("purchase report", () -> !reports.isEmpty());
        return reports.remove(0);
    }

    @Test
    public void bothFormsReportUnpaidThenPaidAndChecked() {
        login();
        // Both purchase forms, by product and by product with 600 CNY, must report cancellation
        // when unpaid, and when paid a 200 answer echoing the ext "role=7" with state "paid".
        for (boolean paid : new boolean[] {false, true}) {
            PayTask.setPaid(paid);
            proxy.purchase("gem_60", "role=7", listener);
            String first = report();
            proxy.purchase("gem_60", 600, "CNY", "role=7", listener);
            String second = report();
            for (String r : new String[] {first, second}) {
                assertTrue(r, r.startsWith(paid ? "SUCCESS {\"code\":200" : "CANCER 用户中途取消"));
                assertTrue(r, !paid || r.contains("\"ext\":\"role=7\"") && r.contains("\"state\":\"paid\""));
            }
        }
    }

    @Test
    public void refusedOrderNoNetworkAndNoToken() throws Exception {
        login();
        PayTask.setPaid(true);
        // 100 CNY for gem_60 is refused as a wrong amount, while 600 passes above.
        proxy.purchase("gem_60", 100, "CNY", "role=7", listener);
        assertEquals("VERIFY_PURCHASE_ERROR wrong amount for gem_60: 100", report());
        // The backend is restarted in finally so later tests still reach it.
        BackendServer.stop();
        try {
            proxy.purchase("gem_60", "role=7", listener);
            assertTrue(report().startsWith("NETWORK_ERROR "));
        } finally {
            BackendServer.start();
        }
        // Without a login the purchase stops at once with the loginFirst message.
        proxy.logout();
        proxy.purchase("gem_60", "role=7", listener);
        assertEquals("ERROR " + LanguageManager.getInstance().loginFirst(), report());
    }

    /** Holds the purchase between its order and its payment, then runs them after what. */
    private void payAfter(Runnable what) throws Exception {
        PayTask.setPaid(true);
        proxy.purchase("gem_60", "role=7", listener);
        // Polls every 10 ms, at most 500 times or about five seconds, until the main looper has
        // queued work, meaning the purchase has posted its next step; what then runs before that
        // step is processed.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        what.run();
    }

    @Test
    public void paidOrderUncheckedIsKeptUntilCheckedAgain() throws Exception {
        login();
        // With the backend stopped after payment, both the check and a reConnect retry fail, but
        // the order is kept, so reVerifyPurchas succeeds once the backend is back.
        payAfter(BackendServer::stop);
        try {
            assertTrue(report().startsWith("NETWORK_ERROR "));
            proxy.reConnect();
            assertTrue(report().startsWith("NETWORK_ERROR "));
        } finally {
            BackendServer.start();
        }
        proxy.reVerifyPurchas();
        assertTrue(report().startsWith("SUCCESS "));
    }

    @Test
    public void checkRefusedForAnotherCaller() throws Exception {
        login();
        // Logging out between payment and check makes the order belong to no current account; the
        // refusal drops it, so re-verifying finds zero kept orders.
        payAfter(proxy::logout);
        assertTrue(report().matches("VERIFY_PURCHASE_ERROR order \\S+ is not this account's"));
        JoyLogger.setIsDebug(true);
        proxy.reVerifyPurchas();
        assertTrue(ShadowLog.getLogsForTag("CalreviaSDK AlipayPaymentImpl").stream()
                .anyMatch(l -> l.msg.equals("reVerifyPurchas, kept orders:0")));
    }

    @Test
    public void activityResultAndDestroyReachThePlugin() {
        JoyLogger.setIsDebug(true);
        // Both lifecycle calls must be forwarded to the payment code, which logs them under its
        // own tag.
        proxy.onActivityResult(7, 1, null);
        proxy.onDestroy();
        String logs = ShadowLog.getLogsForTag("CalreviaSDK AlipayPaymentImpl").toString();
        assertTrue(logs, logs.contains("onActivityResult: requestCode=7,resultCode=1"));
        assertTrue(logs, logs.contains("onDestroy, kept orders:"));
    }
}
