/*
 * Polls a condition every 20 ms for up to 10 seconds and drains the main looper before each check,
 * so callbacks that background threads have posted get to run. On timeout, fail throws an
 * AssertionError, which is an Error and so passes through the catch. Exceptions from the condition
 * or the sleep are wrapped in an AssertionError instead.
 */
package testsupport;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for work on other threads (HTTP, SDK threads) while running the main looper. */
public final class Await {
    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
