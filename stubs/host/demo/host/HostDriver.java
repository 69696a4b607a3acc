/*
 * Stand-in for the Android device that hosts the app (the run command's main class): Robolectric
 * plays the device. It starts the backend stand-in, then runs HostSession, which boots the app
 * and reads commands from standard input.
 */
package demo.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class HostDriver {
    public static void main(String[] args) throws Exception {
        stubs.backend.BackendServer.start();
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
