/*
 * Contract for a payment backend: init with the host activity and a payment activity name, two
 * purchase variants, reconnecting, re-verifying orders, forwarding activity results and teardown
 * through onDestroy.
 */
package com.calrevia.sdkbase.define;

import android.app.Activity;
import android.content.Intent;

public interface Payment {
    void init(Activity activity, String kPayActivity);

    /**
     * 支付需使用的函数
     */
    void purchase(Activity fromActivity, String productID, String ext);

    void purchase(Activity fromActivity, String productID, int number, String tag, String ext);

    void reConnect(Activity fromActivity);

    /**
     * 重新验证可能出现问题的订单
     */
    void reVerifyPurchas();


    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 在付款系统关闭时使用
     */
    void onDestroy();
}
