/*
 * Stand-in for the temp-account API server (ApiConfig.BASE_URL), which can't be had here:
 * service/verify/temp_key, oauth2/temp_login and service/info/get_shouyou_game, answered as the
 * client's callbacks parse them. Accounts live in memory, one per device.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TempAccountApi implements HttpHandler {

    /** The secret the client signs with (its DeviceInfo.SIGN_SECRET). */
    private static final String SIGN_SECRET = "t3mp-acc0unt-sign";
    /** did -> {sydid, suid}: the device's key as first seen, and its account. */
    private static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SUID = new AtomicInteger(20000001);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = BackendServer.params(exchange);
            JSONObject answer;
            if (path.equals("/service/verify/temp_key")) {
                answer = tempKey(params);
            } else if (path.equals("/oauth2/temp_login")) {
                answer = tempLogin(params);
            } else if (path.equals("/service/info/get_shouyou_game")) {
                answer = game(params.get("gamekey"));
            } else {
                BackendServer.send(exchange, 404, "text/html; charset=utf-8",
                        "<html><head><title>404 Not Found</title></head><body>" + path + "</body></html>");
                return;
            }
            BackendServer.log(path + " " + params + " -> " + answer);
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The key id of a device is its did; the client keeps the key for it. */
    private static JSONObject tempKey(Map<String, String> params) throws Exception {
        String did = params.get("did");
        JSONObject error = check(did, params.get("sign"));
        return error != null ? error : new JSONObject().put("sykey", did);
    }

    private static JSONObject tempLogin(Map<String, String> params) throws Exception {
        String did = params.get("did");
        String sydid = params.get("sydid");
        JSONObject error = check(isEmpty(sydid) ? null : did, params.get("sign"));
        if (error != null) {
            return error;
        }
        String[] account = ACCOUNTS.get(did);
        if (account == null) {
            ACCOUNTS.putIfAbsent(did, new String[]{sydid, String.valueOf(NEXT_SUID.getAndIncrement())});
            account = ACCOUNTS.get(did);
        }
        if (!account[0].equals(sydid)) {
            return errorOf(106, "sydid设备没有对应帐号");
        }
        return new JSONObject().put("suid", account[1]).put("username", "temp_" + account[1]);
    }

    /** Known game keys: the series 11xxxx, the manifest's Calrevia.4399GameKey 115863 among them. */
    private static JSONObject game(String gamekey) throws Exception {
        if (isEmpty(gamekey)) {
            return new JSONObject().put("error_code", 1003).put("msg", "gamekey为空");
        }
        if (!gamekey.matches("11\\d{4}")) {
            return new JSONObject().put("error_code", 1004).put("msg", "没有找到游戏对应关系");
        }
        JSONObject pair = new JSONObject().put("client_id", "sy" + gamekey).put("client_key", md5("client-" + gamekey));
        return new JSONObject().put("error_code", 2000).put("msg", pair);
    }

    /** 102 without a device id, 103 when sign isn't md5(did + secret); null when both are right. */
    private static JSONObject check(String did, String sign) throws Exception {
        if (isEmpty(did)) {
            return errorOf(102, "缺少游戏ID或设备ID");
        }
        if (!md5(did + SIGN_SECRET).equalsIgnoreCase(sign)) {
            return errorOf(103, "sign签名验证失败");
        }
        return null;
    }

    private static JSONObject errorOf(int code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
