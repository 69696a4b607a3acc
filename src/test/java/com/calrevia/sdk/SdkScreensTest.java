/*
 * Drives the SDK's visible screens inside the demo's MainActivity: the user-center and arbitrary
 * web pages, the file chooser, the JavaScript bridge, the agreement dialog, the login panel, the
 * share functions and language switching. openedPage checks the next started intent and builds the
 * WebViewActivity from it, tapDialog clicks a button of the latest AlertDialog and runs the main
 * looper, and logged searches Robolectric's log. Work that goes to the stub backends is waited for
 * with Await.until polling. Several steps need an earlier one, such as a guest login before the
 * user center opens.
 */
package com.calrevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calrevia.sdk.ui.LoginActivity;
import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.lang.CalreviaLang;
import com.calrevia.sdkbase.lang.LanguageManager;
import com.calrevia.sdkbase.util.JoyLogger;

import demo.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.App;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private final CalreviaProxy sdk = CalreviaProxy.getInstance();
    private MainActivity main;

    /** The SDK's singletons outlive a test in this JVM: give them fresh state. */
    @Before
    public void start() throws Exception {
        main = App.start().get();
        // Clears activities started during start-up, so openedPage sees only what the test itself
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // Debug logging on lets logged find the SDK's messages.
        JoyLogger.setIsDebug(true);
    }

    private void loginGuest() {
        sdk.login();
        Await.until("guest login", () -> sdk.isLogin());
    }

    /**
     * Checks the intent targets WebViewActivity with the expected url extra, then builds that
     * activity and checks its web view loaded the same url.
     */
    private WebViewActivity openedPage(String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
        return web;
    }

    private static WebView webView(Activity web) {
        return web.findViewById(R.id.m_web_view);
    }

    /**
     * Idling the main looper after the click runs whatever the button posted before the caller
     * asserts.
     */
    private static AlertDialog tapDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Matches a substring of any message logged under the tag.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void userCenterNeedsTokenThenWalksItsPage() {
        // Before any login the user center starts no activity and only shows the loginFirst toast.
        sdk.showUserCenter();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(LanguageManager.getInstance().loginFirst(), ShadowToast.getTextOfLatestToast());

        loginGuest();
        sdk.showUserCenter();
        WebViewActivity web = openedPage("https://ready-web.example");
        WebView view = webView(web);
        ShadowWebView page = shadowOf(view);
        // A title reported by the page must appear in the activity's title view.
        page.getWebChromeClient().onReceivedTitle(view, "用户中心");
        assertEquals("用户中心", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // With two history entries the back and forward buttons must each reach the web view
        // exactly once.
        page.pushEntryToHistory("https://ready-web.example");
        page.pushEntryToHistory("https://ready-web.example/next");
        web.findViewById(R.id.iv_left_back).performClick();
        web.findViewById(R.id.iv_left_forward).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());

        // A close click right after a load starts leaves the page open; the loop keeps clicking
        // until one finishes the activity.
        page.getWebViewClient().onPageStarted(view, "https://ready-web.example", null);
        web.findViewById(R.id.iv_right_close).performClick();
        assertFalse(web.isFinishing());
        Await.until("close after the first load", () -> {
            web.findViewById(R.id.iv_right_close).performClick();
            return web.isFinishing();
        });
    }

    @Test
    public void openUrlOpensAnyPage() {
        sdk.openUrl("https://ready-backend.example/", "协议");
        assertEquals("协议", openedPage("https://ready-backend.example/").getIntent().getStringExtra("title"));
    }

    @Test
    public void fileChooserGetsThePickedFileOrNothing() {
        sdk.openUrl("https://ready-web.example", "UserCenter");
        WebViewActivity web = openedPage("https://ready-web.example");
        WebChromeClient chrome = shadowOf(webView(web)).getWebChromeClient();
        List<Object> picked = new ArrayList<>();
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Each round opens a chooser for result and answers it; OK must pass the returned Uri
            // and CANCELED must pass null, so the callback records a Uri then null.
            assertTrue(chrome.onShowFileChooser(webView(web), value -> picked.add(value == null ? null : value[0]), null));
            ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            web.onActivityResult(chooser.requestCode, resultCode, new Intent().setData(Uri.parse("content://files/a.png")));
        }
        assertEquals(Arrays.asList(Uri.parse("content://files/a.png"), null), picked);
    }

    @Test
    public void pageBridgeSwitchesAndBindsAccounts() throws Exception {
        loginGuest();
        sdk.openUrl("https://ready-web.example", "UserCenter");
        WebViewActivity web = openedPage("https://ready-web.example");
        ShadowWebView page = shadowOf(webView(web));
        // The bridge object is registered for page scripts under the name "android".
        JavaJSBridge bridge = (JavaJSBridge) page.getJavascriptInterface("android");

        // Device info must carry the current token, the "zh-cn" language, the package code and a
        // non-empty device id.
        JSONObject info = new JSONObject(bridge.getDeviceInfo());
        assertEquals(CalreviaConf.getInstance().getToken(), info.getString("token"));
        assertEquals("zh-cn", info.getString("lang"));
        assertEquals("android_35", info.getString("device_os"));
        assertEquals("msh52_m4399", info.getString("package_code"));
        assertFalse(info.getString("device_id").isEmpty());

        // Binding needs the confirmation dialog; the result then comes back to the page as a
        // loaded javascript: URL calling js_callback_with_params with the caller's name and a JSON
        // answer.
        bridge.javaFuncWithParams("bindAccount", "10", "bound");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        Await.until("bind answer", () -> page.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:js_callback_with_params('bound','{\"code\":200"));

        // A nanoTime-based email makes a new account on each run; the password and closing brace
        // are appended per call.
        String account = "{\"email\":\"p" + System.nanoTime() + "@mail.example\",\"pwd\":\"";
        bridge.javaFuncWithParams("bindJoyAccount", account + "pw\"}", "joyBound");
        Await.until("joy bind", () -> page.getLastLoadedUrl().contains("'joyBound','{\"code\":200"));
        // A wrong password must come back as 401 under the caller's name and keep the page open.
        bridge.javaFuncWithParams("switchJoyAccount", account + "bad\"}", "joyBad");
        Await.until("joy switch refused", () -> page.getLastLoadedUrl().contains("'joyBad','{\"code\":401"));
        assertFalse(web.isFinishing());

        // A confirmed switch must answer 200, close the page and replace the token held before the
        // switch.
        String token = CalreviaConf.getInstance().getToken();
        bridge.javaFuncWithParams("switchAccount", "10", "switched");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        Await.until("switch closes the page", web::isFinishing);
        assertTrue(page.getLastLoadedUrl().contains("'switched','{\"code\":200"));
        assertFalse(token.equals(CalreviaConf.getInstance().getToken()));
    }

    @Test
    public void pageBridgeCancelsLogsAndToasts() {
        sdk.openUrl("https://ready-web.example", "UserCenter");
        WebViewActivity web = openedPage("https://ready-web.example");
        JavaJSBridge bridge = (JavaJSBridge) shadowOf(webView(web)).getJavascriptInterface("android");
        // Declining the dialog toasts sdkLoginFailed and sends no javascript: answer, so the
        // page's own url is still the last one loaded.
        bridge.javaFuncWithParams("switchAccount", "10", "cb");
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(LanguageManager.getInstance().sdkLoginFailed(), ShadowToast.getTextOfLatestToast());
        assertEquals("https://ready-web.example", shadowOf(webView(web)).getLastLoadedUrl());

        // An unknown function is only logged; the match is the name followed directly by "is not
        // define".
        bridge.javaFuncWithParams("nothing", "", "cb");
        assertTrue(logged("CalreviaSDK JavaJSBridge", "nothingis not define"));
        bridge.showToast("来自页面");
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
        bridge.writeLog("page line");
        assertTrue(logged("CalreviaSDK JavaJSBridge", "page line"));
    }

    @Test
    public void pageBridgeAnswersOnlyTheSdksOwnSites() throws Exception {
        loginGuest();
        sdk.openUrl("https://ready-web.example", "UserCenter");
        WebViewActivity web = openedPage("https://ready-web.example");
        WebView view = webView(web);
        JavaJSBridge bridge = (JavaJSBridge) shadowOf(view).getJavascriptInterface("android");
        // Once the page moves to another host, device info must be an empty object and
        // switchAccount must open no new dialog.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://elsewhere.example/page", null);
        assertEquals("{}", bridge.getDeviceInfo());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        bridge.javaFuncWithParams("switchAccount", "10", "cb");
        ShadowLooper.idleMainLooper();
        assertEquals("no 4399 sign-in", shown, ShadowAlertDialog.getLatestAlertDialog());
        web.finish();   // the loading timer then leaves its dialog alone instead of closing it in a later test
    }

    @Test
    public void agreementIsAskedUntilStored() {
        // The positive button opens the protocol page but keeps the dialog; the neutral button
        // closes it and stores the agreement, after which showAgreement shows nothing new.
        sdk.showAgreement();
        AlertDialog dialog = tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        openedPage("https://ready-backend.example/#/protocol?type=1");
        assertFalse(CalreviaConf.getInstance().hasAgreed());
        tapDialog(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertTrue(CalreviaConf.getInstance().hasAgreed());
        sdk.showAgreement();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // After the userInfo preferences are cleared, cancelling the latest agreement dialog must
        // still leave hasAgreed true.
        main.getSharedPreferences("userInfo", 0).edit().clear().commit();
        sdk.showAgreement();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(CalreviaConf.getInstance().hasAgreed());
    }

    /**
     * The panel is started for result with request code 1000; its buttons are children of the
     * first view under the content frame, and a click must set RESULT_OK and finish the panel.
     */
    private LoginActivity tapPanel(int index, String text) {
        sdk.showLoginPanel();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        LoginActivity panel = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ViewGroup content = panel.findViewById(android.R.id.content);
        Button button = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
        assertEquals(text, button.getText().toString());
        button.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        assertTrue(panel.isFinishing());
        return panel;
    }

    @Test
    public void loginPanelStartsGuestAnd4399Logins() {
        tapPanel(0, "游客登录");
        // The guest button's login data must reach the ConchJNI log; the 4399 button needs the
        // confirmation dialog first.
        Await.until("guest login data", () -> logged("ConchJNI", "\"channelid\":3"));
        tapPanel(1, "4399登录");
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        Await.until("4399 login data", () -> logged("ConchJNI", "\"channelname\":\"bralatix4399\""));
    }

    @Test
    public void sharePassesThe4399Functions() {
        // Covers each share type in turn: the server id is logged, a switch needs a dialog and
        // ends with a second 4399 login record and a new token, and logout clears the stored
        // logged_in flag.
        sdk.share("4399_set_server_id", "s42", null);
        assertTrue(logged("OperateCenter", "server: s42"));
        sdk.login(10);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        Await.until("4399 login data", () -> logged("ConchJNI", "\"channelname\":\"bralatix4399\""));
        String token = CalreviaConf.getInstance().getToken();
        sdk.share("4399_switch_account", "", null);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.getSharedPreferences("m4399_operate", 0).getBoolean("logged_in", false));
        Await.until("the switched account reaches the game", () -> ShadowLog.getLogsForTag("ConchJNI").stream()
                .filter(item -> item.msg.contains("\"channelname\":\"bralatix4399\"")).count() == 2);
        assertFalse(token.equals(CalreviaConf.getInstance().getToken()));
        sdk.share("4399_logout", "", null);
        assertFalse(main.getSharedPreferences("m4399_operate", 0).getBoolean("logged_in", false));
        // An unknown type is only logged, while quitting finishes MainActivity after its dialog.
        sdk.share("no_such_type", "", null);
        assertTrue(logged("CalreviaSDK CalreviaProxyStubImpl", "type \"no_such_type\" is not defined"));
        sdk.share("4399_quit_game", "", null);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageFollowsSetLangAndFallsBackToEnglish() {
        // Korean must change the toast text, every LangCode must round-trip through setLang, and
        // an unsupported "fr" must fall back to English strings.
        sdk.setLang("ko");
        assertEquals("ko", sdk.getLang());
        sdk.showUserCenter();
        ShadowLooper.idleMainLooper();
        assertEquals("먼저 로그인해 주세요", ShadowToast.getTextOfLatestToast());
        for (CalreviaLang.LangCode code : CalreviaLang.LangCode.values()) {
            sdk.setLang(code.value());
            assertEquals(code.value(), LanguageManager.getInstance().getCurLang());
        }
        sdk.setLang("fr");
        assertEquals("Please log in first", LanguageManager.getInstance().loginFirst());
    }
}
