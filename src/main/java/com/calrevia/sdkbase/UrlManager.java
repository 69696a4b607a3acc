/*
 * Maps an environment name to a UrlDefine carrying that environment's API domain. Five names are
 * recognised, and "ready" is the only one that also sets a web domain. Any other name, including
 * "", is logged and still gets a UrlDefine, one with an empty domain, so callers never receive
 * null.
 */
package com.calrevia.sdkbase;

import com.calrevia.sdkbase.util.JoyLogger;

class UrlManager {

    private final static String DOMAIN_KR_PRD = "https://kr-prd.example";
    private final static String DOMAIN_KR_PRE = "https://kr-pre.example";

    private final static String DOMAIN_CN_PRD = "https://cn-prd.example";
    private final static String DOMAIN_CN_PRE = "https://cn-pre.example";

    private final static String DOMAIN_READY = "https://ready-backend.example";


    static UrlDefine getUrlDefine(String env) {
        UrlDefine urlDefine;

        // env must be non-null: a switch on a String dereferences it, so null throws
        // NullPointerException instead of reaching the default branch.
        switch (env) {
            case "cn-prd":
                urlDefine = new UrlDefineImpl(DOMAIN_CN_PRD);
                break;

            case "cn-pre":
                urlDefine = new UrlDefineImpl(DOMAIN_CN_PRE);
                break;

            case "kr-prd":
                urlDefine = new UrlDefineImpl(DOMAIN_KR_PRD);
                break;

            case "kr-pre":
                urlDefine = new UrlDefineImpl(DOMAIN_KR_PRE);
                break;

            case "ready":
                urlDefine = new UrlDefineImpl(DOMAIN_READY,"https://ready-web.example");
                break;

            default:
                JoyLogger.e(UrlManager.class, "env is null or not define:" + env);
                // With an empty domain, every URL from this object is a bare path.
                urlDefine = new UrlDefineImpl("");
                break;
        }

        return urlDefine;
    }
}
