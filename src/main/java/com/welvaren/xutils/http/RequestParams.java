/*
 * Builds a URL query string as parameters are added, encoding each name and value as UTF-8 and
 * joining them with "&".
 */
package com.welvaren.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A request's parameters, in the order added. */
public class RequestParams {

    private final StringBuilder query = new StringBuilder();

    public void addQueryStringParameter(String name, String value) {
        try {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value is sent as an empty one; for example, name "a b" with value null gives
            // "a+b=".
            query.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /** The parameters URL-encoded as name=value&... */
    public String getQueryString() {
        return query.toString();
    }
}
