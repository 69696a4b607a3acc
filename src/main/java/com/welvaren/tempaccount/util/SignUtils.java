/*
 * Wraps StringUtils.getMD5, so callers get a String and never the checked
 * NoSuchAlgorithmException.
 */
package com.welvaren.tempaccount.util;

import com.calrevia.sdkbase.util.StringUtils;

import java.security.NoSuchAlgorithmException;

/** Request signs: lowercase hex MD5 of the text to sign. */
public final class SignUtils {

    private SignUtils() {
    }

    /** The sign of src, or "" where the platform has no MD5 (see DeviceInfo.isSupported). */
    public static String sign(String src) {
        try {
            return StringUtils.getMD5(src);
        } catch (NoSuchAlgorithmException e) {
            TempLog.e("no md5: " + e);
            // The failure is logged, and "" is returned instead of throwing.
            return "";
        }
    }
}
