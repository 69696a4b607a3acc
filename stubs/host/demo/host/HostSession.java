/*
 * Stand-in for the Android device that hosts the app, run by HostDriver under Robolectric. It
 * builds MSApplication and MainActivity as Android does, answers the permission request as a user
 * who allows, then reads one command a line from standard input:
 *   METHOD ARG...   a JSBridge call as the game's script makes it ("quotes" keep spaces)
 *   tap TEXT        press the view that shows TEXT in the front window or dialog
 *   back            press Back in the front window
 *   sdk METHOD ARG... a CalreviaProxy call as the game makes it; listeners print their answers
 *   js METHOD ARG...  the open web page calls the "android" bridge
 * Before each line the main thread runs what has come due by the real clock while nobody typed.
 * The device plays each video to its end before the next line. Every log line,
 * ConchJNI's scripts among them, goes to standard output. At end of input, or when the app
 * finishes MainActivity, the activity is paused, stopped and destroyed.
 */
package demo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrevia.sdk.CalreviaProxy;

import demo.JSBridge;
import demo.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HostSession {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> loadedPages = new ArrayList<>();
    private long clockAt = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        stack.add(main);
        requestCodes.add(-1);
        main.create().start().postCreate(null).resume().visible();
        // Only the last request made while the activity started is answered, once and always as
        // allowed. Android would show a prompt for every request, and requests made later in this
        // session get no answer.
        allowPermissions(main.get());
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            catchUp();
            if (stack.isEmpty()) {
                break;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable e) {
                System.out.println("! " + line + ": " + e);
            }
            settle();
        }
        if (!stack.isEmpty()) {
            main.pause().stop().destroy();
            settle();
        }
    }

    /** The main thread kept running while nobody typed: what came due by the real clock runs now. */
    private void catchUp() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clockAt));
        clockAt = now;
        settle();
    }

    private void command(String line) throws Exception {
        if (line.startsWith("tap ")) {
            String text = line.substring(4).trim();
            View view = find(frontWindow(), v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())));
            if (view == null) {
                List<String> texts = new ArrayList<>();
                find(frontWindow(), v -> {
                    if (v instanceof TextView) {
                        texts.add(String.valueOf(((TextView) v).getText()));
                    }
                    return false;   // visit every view
                });
                System.out.println("! nothing shows \"" + text + "\"; the front window shows " + texts);
            } else {
                view.performClick();
            }
        } else if (line.equals("back")) {
            Dialog dialog = frontDialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top().onBackPressed();
            }
        } else if (line.startsWith("sdk ")) {
            System.out.println("< " + invoke(CalreviaProxy.class, CalreviaProxy.getInstance(), split(line.substring(4))));
        } else if (line.startsWith("js ")) {
            List<String> words = split(line.substring(3));
            WebView webView = findWebView(top().getWindow().getDecorView());
            Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface("android");
            if (bridge == null) {
                System.out.println("! no page with the android bridge is open");
                return;
            }
            Object answer = invoke(bridge.getClass(), bridge, words);
            System.out.println("< " + answer);
        } else {
            invoke(JSBridge.class, null, split(line));
        }
    }

    /**
     * Calls the public method of that name whose other parameters take the words, converting each
     * word to its type; a listener parameter gets one that prints each answer.
     */
    private static Object invoke(Class<?> type, Object target, List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            int listeners = 0;
            for (Class<?> p : params) {
                listeners += p.isInterface() ? 1 : 0;
            }
            if (!method.getName().equals(name) || params.length - listeners != args.size()) {
                continue;
            }
            Object[] values = new Object[params.length];
            try {
                for (int i = 0, word = 0; i < params.length; i++) {
                    Class<?> p = params[i];
                    String arg = p.isInterface() ? null : args.get(word++);
                    values[i] = p.isInterface() ? printer(p)
                            : p == double.class ? Double.parseDouble(arg)
                            : p == boolean.class ? Boolean.parseBoolean(arg)
                            : p == int.class ? Integer.parseInt(arg)
                            : p == JSONArray.class ? new JSONArray(arg)
                            : p.cast(arg);
                }
            } catch (RuntimeException e) {
                continue;   // the words don't fit this overload
            }
            method.setAccessible(true);   // the page's bridge class is package-private
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object printer(final Class<?> listener) {
        return Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : listener.getSimpleName();
                }
                System.out.println("[" + listener.getSimpleName() + "] " + method.getName() + " " + Arrays.deepToString(args));
                return null;
            }
        });
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    private void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("(the user allows " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the app is idle, starting and finishing activities as Android would. */
    private void settle() throws Exception {
        Set<VideoView> played = new HashSet<>();
        for (int round = 0; round < 50; round++) {
            Thread.sleep(round == 0 ? 50 : 100);
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = closeFinished() || launchStarted() | loadPages() | endVideos(played);
            if (stack.isEmpty()) {
                return;   // the app finished MainActivity
            }
            if (!changed && round >= 3 && !busy()) {
                return;
            }
        }
    }

    /** Background work (SDK and HTTP threads) still running. */
    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (t.isAlive() && name.startsWith("Thread-") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private boolean launchStarted() throws Exception {
        ShadowActivity shadow = shadowOf(top());
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null) {
            return false;
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity below is neither paused nor stopped here, while Android pauses and stops it
        // as the new one comes to the front.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started.intent);
        stack.add(controller);
        requestCodes.add(started.requestCode);
        controller.setup();
        return true;
    }

    private boolean closeFinished() throws Exception {
        if (stack.isEmpty() || !top().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity done = controller.get();
        ShadowActivity shadow = shadowOf(done);
        // The finished activity is destroyed before the one below hears its result, and that one
        // is never restarted or resumed. On Android the result comes first, the lower activity
        // resumes, and only then is the finished one stopped and destroyed.
        controller.pause().stop().destroy();
        if (requestCode >= 0) {
            Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(top(), requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        return true;
    }

    /** The renderer's part: a page the web view was told to load is fetched and its title shown. */
    private boolean loadPages() throws Exception {
        WebView webView = findWebView(top().getWindow().getDecorView());
        if (webView == null) {
            return false;
        }
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        // Loading a URL that this web view has loaded before is ignored, while a real WebView
        // would load the page again.
        if (url == null || loadedPages.contains(webView.hashCode() + url)) {
            return false;
        }
        loadedPages.add(webView.hashCode() + url);
        // The script is only printed and never run in the page, unlike a real WebView, which runs
        // a javascript: URL in the current page.
        if (url.startsWith("javascript:")) {
            System.out.println("[page] " + url);
            return true;
        }
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, url, null);
        String html = null;   // stays null when the load fails
        try {
            URLConnection connection = new URL(url).openConnection();
            int status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
            if (status >= 400) {
                System.out.println("[page] failed " + url + ": " + status);
                client.onReceivedHttpError(webView, mainFrame(url), new WebResourceResponse("text/html", "UTF-8", status,
                        ((HttpURLConnection) connection).getResponseMessage(), null, ((HttpURLConnection) connection).getErrorStream()));
            } else {
                try (InputStream in = connection.getInputStream()) {
                    html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
        } catch (IOException e) {
            System.out.println("[page] failed " + url + ": " + e);
            final int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : e instanceof ConnectException ? WebViewClient.ERROR_CONNECT : WebViewClient.ERROR_UNKNOWN;
            final String description = String.valueOf(e.getMessage());
            client.onReceivedError(webView, mainFrame(url), new WebResourceError() {
                public int getErrorCode() {
                    return code;
                }

                public CharSequence getDescription() {
                    return description;
                }
            });
        }
        // The fetched HTML is only searched for its title. Unlike a real WebView, nothing in it is
        // rendered or run, and nothing it refers to is fetched.
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html == null ? "" : html);
        if (shadow.getWebChromeClient() != null) {
            // Progress jumps straight to 100, where a real WebView reports steps along the way.
            shadow.getWebChromeClient().onProgressChanged(webView, 100);
            shadow.getWebChromeClient().onReceivedTitle(webView, title.find() ? title.group(1) : url);
        }
        client.onPageFinished(webView, url);
        if (html != null) {
            System.out.println("[page] loaded " + url);
        }
        return true;
    }

    /** The request for the page itself, as the renderer hands it to the client. */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** The device plays each video once to its end; what the app does then is its own. */
    private static boolean endVideos(Set<VideoView> played) {
        boolean ended = false;
        // Only videos in showing dialogs are ended; a VideoView in an activity's own window is
        // never ended here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            VideoView video = dialog.isShowing() ? (VideoView) find(dialog.getWindow().getDecorView(), VideoView.class::isInstance) : null;
            if (video != null && video.isPlaying() && played.add(video)) {
                // The listener gets null, while a real VideoView passes its MediaPlayer, so a
                // listener that uses that argument fails here.
                shadowOf(video).getOnCompletionListener().onCompletion(null);
                ended = true;
            }
        }
        return ended;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The latest dialog still showing over the front activity. */
    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top())) {
                return dialog;
            }
        }
        return null;
    }

    private View frontWindow() {
        Dialog dialog = frontDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        return (WebView) find(view, WebView.class::isInstance);
    }
}
