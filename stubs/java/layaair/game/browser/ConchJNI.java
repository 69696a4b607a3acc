/*
 * Stand-in for the LayaAir engine's native bridge, which can't be had here: the game would run
 * each script; this writes it to the log under the tag "ConchJNI", so a run and a test can read
 * what reached the game.
 */
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
