/*
 * Parses an API response once, in the constructor, into code, message and data, and keeps the text
 * for toString. Every failure, including null input, collapses to code -1 with a readable reason.
 */
package com.calrevia.sdkbase.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the Calrevia API: {"code":..,"message":..,"data":..}. Text that is null or not
 * such an envelope gives code -1 with the reason as message.
 */
public class HttpDataEntity {
    public static final int UNREADABLE = -1;

    private int code = UNREADABLE;
    private String message = "";
    private String data = "";
    private final String text;

    public HttpDataEntity(String text) {
        String whole = text;
        try {
            if (text == null) {
                throw new JSONException("no response");
            }
            JSONObject json = new JSONObject(text);
            // A missing or non-numeric code throws here, so {"message":"x"} counts as unreadable
            // even though it is valid JSON.
            code = json.getInt("code");
            message = json.optString("message", "");
            Object value = json.opt("data");
            // A JSON null and a missing data field both leave data as "". An object or array is
            // kept as its JSON text, for example {"order_id":"a"}.
            if (value != null && value != JSONObject.NULL) {
                data = value.toString();
            }
        } catch (JSONException e) {
            code = UNREADABLE;
            message = "unreadable response: " + e.getMessage();
            // toString then returns the failure envelope rather than the text that failed to
            // parse.
            whole = failureText(message);
        }
        this.text = whole;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The "data" field as text, "" when absent.
     */
    public String getData() {
        return data;
    }

    /**
     * The whole JSON text (for unreadable text, the failure envelope).
     */
    @Override
    public String toString() {
        return text;
    }

    private static String failureText(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", UNREADABLE);
            json.put("message", message);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
