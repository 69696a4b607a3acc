/*
 * Checked exception carrying a readable message and, for I/O failures, the underlying cause.
 * HttpUtils passes null as the cause for status and cancel failures.
 */
package com.welvaren.xutils.exception;

/** A request that got no usable answer: no connection, a non-2xx status, or cancelled. */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
