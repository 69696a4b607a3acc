/*
 * Wraps an answer body. HttpUtils stores the body String in result, which is typed Object, so
 * readers cast it.
 */
package com.welvaren.xutils.http;

/** A request's answer: result is the body as a String. */
public class ResponseInfo {

    public final Object result;

    public ResponseInfo(Object result) {
        this.result = result;
    }
}
