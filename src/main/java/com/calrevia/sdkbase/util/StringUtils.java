/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.calrevia.sdkbase.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

    public static String getMD5(String val) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII input is hashed according to
        // that charset.
        md5.update(val.getBytes());
        byte[] m = md5.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            int val2 = m[i] & 0xFF;
            String hexString = Integer.toHexString(val2);
            // toHexString drops the leading zero, so byte 0x0A gives "a", which is padded to "0a".
            // This keeps the result at 32 characters.
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    private StringUtils() {
        super();

        throw new IllegalStateException("Utility class");
    }

}
