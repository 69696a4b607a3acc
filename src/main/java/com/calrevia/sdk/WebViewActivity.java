/*
 * Hosts a WebView that loads the URL given in the "url" intent extra, with back, forward and close
 * buttons, and shows the page title in a TextView. A JavaJSBridge is exposed to page scripts as
 * "android". The WebViewClient records each starting page in pageUrl, which isTrustedPage compares
 * by scheme, host and port with the configured user-center and agreement URLs. Page file-chooser
 * requests go out through startActivityForResult and come back in onActivityResult, which forwards
 * every other result to CalreviaProxy. A timed loading dialog is shown for page starts only until
 * the first dialog's timer runs out, and jsCallBackWithParams lets bridge code call back into the
 * page.
 */
package com.calrevia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.UrlDefine;
import com.calrevia.sdkbase.util.JoyLogger;

public class WebViewActivity extends Activity {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; " +
            "Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36" +
            " (KHTML, like Gecko) Chrome/83.0.4103.116 Mobile Safari/537.36";

    private WebView mWebView;
    private TextView textView;

    /**
     * True until the first loading dialog's timer thread ends; while true, every page start shows
     * a new dialog and the close button refuses to finish.
     */
    private boolean isFirstOpen = true;
    // The page now in the view; JavaJSBridge answers only pages of the SDK's own sites.
    private volatile String pageUrl;

    ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initWebView();
        progressDialog = new ProgressDialog(this,0);
        progressDialog.setCancelable(false);
        // showProgress and the file chooser read this field; they are reached from WebView
        // callbacks, not directly from initWebView above.
        activity = this;
    }

    private void initWebView() {
        textView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back walks the WebView history first and only finishes the activity when there
                // is no earlier page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.iv_right_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing is blocked until showProgress's first timer has set isFirstOpen to
                // false.
                if(isFirstOpen){
                    JoyLogger.e(WebViewActivity.class,"loading dialog is showing, cannot finish now");
                }else {
                    finish();
                }


            }
        });
        findViewById(R.id.iv_left_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mWebView = findViewById(R.id.m_web_view);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                JoyLogger.i(WebViewActivity.class,"progress:"+newProgress);

            }

            /**
             * 设置标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                textView.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // Kept so onActivityResultAboveL can hand the picked URIs back; returning true
                // tells the WebView the chooser is handled and the callback will be answered.
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The request code lets onActivityResult tell chooser results apart from those
                // meant for CalreviaProxy.
                activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Updated at every navigation start, so isTrustedPage judges the page now loading,
                // including pages reached by links or redirects.
                pageUrl = s;
                JoyLogger.i(WebViewActivity.class,"页面加载中");
                // Shows the loading dialog for 1500 ms, but only while isFirstOpen is still true.
                showProgress(1500);
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(USER_AGENT);


        mWebView.addJavascriptInterface(new JavaJSBridge(this), "android");

        String url = getIntent().getStringExtra("url");
        // Set before loading so isTrustedPage has the requested URL even before the first
        // onPageStarted.
        pageUrl = url;
        mWebView.loadUrl(url);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        JoyLogger.i(WebViewActivity.class,"onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A result with no pending callback is dropped.
            if (null == mUploadCallbackAboveL)
                return;
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            CalreviaProxy.getInstance().onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    private static final int FILECHOOSER_RESULTCODE = 2333;

    /** Whether the page now shown comes from the user center's or the agreement's site. */
    boolean isTrustedPage() {
        UrlDefine urls = CalreviaConf.getInstance().getUrlDefine();
        // True when the current page matches either configured site; webviweUrl and aggrementUrl
        // are used as named.
        return sameSite(pageUrl, urls.webviweUrl()) || sameSite(pageUrl, urls.aggrementUrl());
    }

    private static boolean sameSite(String url, String site) {
        // A null page URL is parsed as an empty string, which has no host and so never matches.
        Uri page = Uri.parse(url == null ? "" : url);
        Uri own = Uri.parse(site);
        return own.getHost() != null && own.getHost().equalsIgnoreCase(page.getHost())
                && own.getScheme().equalsIgnoreCase(page.getScheme()) && own.getPort() == page.getPort();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }

        // Stays null when the picker is cancelled or returns no intent, and null is passed to the
        // WebView as "nothing chosen".
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                JoyLogger.i(WebViewActivity.class,"data:"+dataString);
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-null data string replaces any clip list, so three clip items plus a data
                // string yield one URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        mUploadCallbackAboveL.onReceiveValue(results);
        // Cleared so the callback is answered only once and a later chooser request can store its
        // own.
        mUploadCallbackAboveL = null;

    }

    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private Activity activity;

    /**
     * 执行JS回调函数
     *
     * @param name 回调函数名
     * @param json 回调用传入的参数(JSON格式)
     */
    void jsCallBackWithParams(final String name, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the page function js_callback_with_params with both values placed inside
                // single quotes; it is posted to the UI thread because the WebView must be driven
                // from there.
                mWebView.loadUrl("javascript:js_callback_with_params('" + name + "','" + json + "')");
            }
        });
    }


    void showProgress(final int dissmissTime  ){

        if (isFirstOpen){
            final ProgressDialog progressDialog = new ProgressDialog(activity,0);
            progressDialog.setCancelable(false);
            if (!activity.isFinishing()) {
                progressDialog.setMessage("Loading\u2026");
                progressDialog.show();
            }


            // A background thread waits dissmissTime milliseconds, then closes the dialog unless
            // the activity is finishing.
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(dissmissTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // If the wait is interrupted the dialog is closed at once; the check below
                        // may close it again.
                        progressDialog.dismiss();
                    }

                    if (activity.isFinishing()) {
                        JoyLogger.e(WebViewActivity.class, "Webview Activity has cloesd while dialog is showing");
                    } else {
                        progressDialog.dismiss();
                    }

                    // From here on close is allowed and page starts no longer show dialogs.
                    isFirstOpen = false;
                }
            }.start();
        }


    }
}
