/*
 * Lists the operations CalreviaProxy forwards to its implementation: setup from the config JSON,
 * activity lifecycle events, channel login and logout, text and binary sharing, and purchases.
 */
package com.calrevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrevia.sdkbase.define.CalreviaListener;

/**
 * Contract for the object CalreviaProxy delegates to. The activity argument comes from a weak
 * reference and may be null once collected. Implementations should therefore not assume a live
 * activity.
 */
interface CalreviaProxyStub {

    /**
     * configJson is the raw third-party config text; the implementation reads the pay-channel key
     * from it.
     */
    void init(Activity activity, String configJson);

    void reConnect(Activity activity);

    void onCreate(Application application);

    void onNewIntent(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data);

    /**
     * loginChannel takes one of the LOGIN_CHANNEL_ constants declared in CalreviaProxyStubImpl.
     */
    void doLogin(Activity activity, int loginChannel);

    void logout(Activity activity);

    void share(Activity activity, String type, String shareData,
            CalreviaListener.ShareListener listener);

    void share(Activity activity, String type, byte[] shareData,
            CalreviaListener.ShareListener listener);

    void purchase(Activity activity, String productId, int amount,String currencyCode,
            String purchaseData, CalreviaListener.PurchaseListener listener);

    void reVerifyPurchas();

    void purchase(Activity activity, String productId, String purchaseData,
            CalreviaListener.PurchaseListener listener);

    void exit(Activity activity);
}
