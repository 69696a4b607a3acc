/*
 * Lists the request methods HttpUtils accepts; name() goes straight to setRequestMethod.
 */
package com.welvaren.xutils.http.client;

public enum HttpMethod {
    GET
}
