/*
 * Contract for the server endpoint URLs the SDK calls, one method per action, chosen per
 * environment.
 */
package com.calrevia.sdkbase;

public interface UrlDefine {
    String aggrementUrl();

    String loginUrl();

    String bindUrl();

    String unBindUrl();

    String switchUrl();

    String userInfoUrl();

    String verifyPurchaseUrl();

    String getOrderUrl();

    String webviweUrl();

    String smsCodeUrl();
}
