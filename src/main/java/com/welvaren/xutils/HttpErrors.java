/*
 * Maps free failure text, such as an HttpException message or an error page, to a small int code,
 * and turns that code into a message from the app's string resources. getCode checks in a fixed
 * order: connection failures, timeouts and unknown host first, then a status after an "HTTP" token
 * or a title tag.
 */
package com.welvaren.xutils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Error codes read from a failure text or an error page: 1 no connection, 2 timeout, 3 unknown
 * host, or the HTTP status (4xx/5xx) it names; 0 when it names none.
 */
public final class HttpErrors {

    /**
     * Group 1 is the three-digit status, and only values starting with 4 or 5 match. For example,
     * "HTTP/1.1 503 Service Unavailable" gives 503, and "<title>404 Not Found" gives 404.
     */
    private static final Pattern STATUS = Pattern.compile("(?:HTTP\\S*\\s+|<title>\\s*)([45]\\d\\d)\\b",
            Pattern.CASE_INSENSITIVE);

    private HttpErrors() {
    }

    public static int getCode(String text) {
        if (text == null) {
            return 0;
        }
        // Checked before the status pattern, so a text that also holds a status still gives 1, 2
        // or 3.
        if (text.contains("ConnectException") || text.contains("Connection refused")) {
            return 1;
        }
        if (text.contains("SocketTimeoutException") || text.contains("timed out")) {
            return 2;
        }
        if (text.contains("UnknownHostException")) {
            return 3;
        }
        Matcher matcher = STATUS.matcher(text);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** The message for a code from getCode, from the app's welvaren_error_* strings. */
    public static String getMessage(Context context, int code) {
        // Every code of 400 or more shares one resource, which gets the code as its format
        // argument; code 2, for example, looks up welvaren_error_2.
        String name = code >= 400 ? "welvaren_error_http" : "welvaren_error_" + code;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // With no such string resource, a built-in text with the code appended is returned
        // instead.
        return id == 0 ? "网络错误" + code : context.getString(id, code);
    }
}
