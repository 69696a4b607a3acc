/*
 * Turns each IStatistic call into one AppLog event. The typed methods fix the event name and pair
 * each argument with a parameter name through send. onEventCustomize and setUserInfo hand caller
 * data to AppLog with little or no change.
 */
package com.calrevia.sdk.oceanengine;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.calrevia.sdkbase.define.IStatistic;
import com.calrevia.sdkbase.util.JoyLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IStatistic backed by the Ocean Engine analytics client: each call becomes one event with its
 * arguments as parameters.
 */
public class OceanengineStatisticImpl implements IStatistic {

    @Override
    public void init(Context app, String appId) {
        AppLog.init(app, appId);
    }

    @Override
    public void onEventViewContent(String contentType, String contentId, String contentName) {
        send("view_content", "content_type", contentType, "content_id", contentId,
                "content_name", contentName);
    }

    @Override
    public void onEventCreateGameRole(String uid) {
        send("create_gamerole", "uid", uid);
    }

    @Override
    public void onEventPurchase(String orderId, String productId, String payType, int price,
                                String gamekey, String cp, boolean result, int count) {
        // ints and booleans go into the JSON as their own types, so price is a number and
        // is_success is true or false.
        send("purchase", "order_id", orderId, "product_id", productId, "currency", payType,
                "price", price, "game_key", gamekey, "cp", cp, "is_success", result, "age", count);
    }

    @Override
    public void onEventLogin(String method, boolean result) {
        send("login", "method", method, "is_success", result);
    }

    @Override
    public void onEventRegister(String method, boolean result) {
        send("register", "method", method, "is_success", result);
    }

    @Override
    public void onEventUpdateLevel(int level) {
        send("update_level", "level", level);
    }

    @Override
    public void onEventCustomize(String eventid, JSONObject map) {
        AppLog.onEventV3(eventid, map);
    }

    @Override
    public void setUserInfo(HashMap map) {
        HashMap<String, Object> info = new HashMap<>();
        // Keys of the raw map are converted to text with String.valueOf, so a key 7 becomes "7";
        // values are copied as they are.
        for (Object key : map.keySet()) {
            info.put(String.valueOf(key), map.get(key));
        }
        AppLog.setHeaderInfo(info);
    }

    /**
     * Sends event with the given name/value pairs as its parameters.
     */
    private void send(String event, Object... pairs) {
        JSONObject params = new JSONObject();
        try {
            // Arguments alternate name and value: send("login", "method", "phone", "is_success",
            // true) builds {"method":"phone","is_success":true}.
            for (int i = 0; i < pairs.length; i += 2) {
                params.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            JoyLogger.e(OceanengineStatisticImpl.class, "send() " + event, e);
        }
        AppLog.onEventV3(event, params);
    }
}
