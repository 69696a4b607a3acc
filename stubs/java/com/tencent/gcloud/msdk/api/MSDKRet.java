/*
 * Stand-in for MSDK's base result, which can't be had here: which call it answers, and its code.
 */
package com.tencent.gcloud.msdk.api;

public class MSDKRet {
    public static final int SUCCESS = 0;
    /** No login is kept for this device. */
    public static final int NEED_LOGIN = 1;
    /** MSDKPlatform.initialize has not run. */
    public static final int NOT_INITIALIZED = 2;
    /** A login channel the stand-in doesn't know. */
    public static final int INVALID_ARGUMENT = 3;

    /** One of MSDKLogin's method ids. */
    public int methodNameID;
    public int retCode;
    public String retMsg = "";

    public MSDKRet() {
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }
}
