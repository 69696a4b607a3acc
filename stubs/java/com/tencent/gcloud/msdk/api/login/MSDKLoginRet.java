/*
 * Stand-in for MSDK's login result, which can't be had here: the account of a channel login.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public class MSDKLoginRet extends MSDKRet {
    /** "WeChat" or "QQ"; "" when not logged in. */
    public String channel = "";
    public int channelID;
    /** Derived from the channel and this device, so the same on every login. */
    public String openID = "";
    public String token = "";
    public String userName = "";
    /** What the channel itself answered, as JSON text. */
    public String channelInfo = "";

    public MSDKLoginRet() {
    }

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }
}
