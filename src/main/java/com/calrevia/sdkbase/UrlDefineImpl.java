/*
 * Builds each endpoint by appending a fixed path to the API domain given at construction, so an
 * empty domain yields a bare path such as "/sdk/login". The web domain is set only by the
 * two-argument constructor and returned unchanged by webviweUrl, so it stays "" with the
 * one-argument constructor.
 */
package com.calrevia.sdkbase;

class UrlDefineImpl implements UrlDefine {
    private String apiDomain = "";
    private String webDomain = "";

    UrlDefineImpl(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    UrlDefineImpl(String apiDomain, String webDomain) {
        this.apiDomain = apiDomain;
        this.webDomain = webDomain;
    }

    @Override
    public String getOrderUrl() {
        // With API domain D this returns "D/sdk/pay-create"; the other API endpoints follow the
        // same pattern.
        return apiDomain + "/sdk/pay-create";
    }

    public String webviweUrl() {
        return webDomain;
    }

    @Override
    public String aggrementUrl() {
        // The path holds a hash fragment and a query, so the domain is expected to serve a web
        // page here as well.
        return apiDomain + "/#/protocol?type=1";
    }

    @Override
    public String loginUrl() {
        return apiDomain + "/sdk/login";
    }

    @Override
    public String bindUrl() {
        return apiDomain + "/sdk/bind";
    }

    @Override
    public String unBindUrl() {
        return "";
    }

    @Override
    public String switchUrl() {
        return apiDomain + "/sdk/switch";
    }

    @Override
    public String verifyPurchaseUrl() {
        return apiDomain + "/sdk/pay-check";
    }

    @Override
    public String userInfoUrl() {
        return apiDomain + "/sdk/user/info";
    }

    @Override
    public String smsCodeUrl() {
        return apiDomain + "/sdk/sms-code";
    }
}
