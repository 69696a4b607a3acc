/*
 * Holds the base URL constant for the temp-account API; the private constructor keeps it from
 * being made.
 */
package com.welvaren.tempaccount.request;

/** Where the temp-account API lives. */
public final class ApiConfig {

    public static final String BASE_URL = "https://temp-account.example/";

    private ApiConfig() {
    }
}
