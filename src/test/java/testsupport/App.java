package testsupport;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.CalreviaConf;

import demo.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.backend.BackendServer;

/** Starts the backend stand-in and the app as a new process does. */
public final class App {
    private App() {
    }

    public static ActivityController<MainActivity> start() throws Exception {
        resetSdk();
        BackendServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The SDK's singletons outlive a test; a new process has them fresh. */
    public static void resetSdk() throws Exception {
        copyFields(new CalreviaProxy(), CalreviaProxy.getInstance());
        copyFields(new CalreviaConf(), CalreviaConf.getInstance());
    }

    private static void copyFields(Object from, Object to) throws Exception {
        // Only fields that the class itself declares are copied, and static ones are skipped, so
        // inherited fields keep whatever values they held before.
        for (Field f : from.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(to, f.get(from));
            }
        }
    }
}
