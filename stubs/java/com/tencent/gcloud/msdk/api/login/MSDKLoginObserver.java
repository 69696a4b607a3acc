/*
 * Stand-in for MSDK's login observer, which can't be had here: login results, and base results
 * of logout and switchUser.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

public interface MSDKLoginObserver {
    void onLoginRetNotify(MSDKLoginRet loginRet);

    void onBaseRetNotify(MSDKRet baseRet);
}
