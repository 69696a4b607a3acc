/*
 * Stand-in for the game backend's payment API, which can't be had here: /sdk/pay-create makes an
 * order for a logged-in account from a small product list and answers the order string the Alipay
 * client takes; /sdk/pay-check accepts an order only when the pay result names it, its amount and
 * a paid trade, and it belongs to the caller's account. Orders live in memory.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayApi implements HttpHandler {
    /** Product id -> price in fen (CNY). */
    private static final Map<String, Integer> PRODUCTS = new HashMap<>();

    static {
        PRODUCTS.put("gem_60", 600);
        PRODUCTS.put("gem_300", 3000);
    }

    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = BackendServer.params(exchange);
            String path = exchange.getRequestURI().getPath();
            String account = CalreviaApi.accountOf(p.get("token"));
            if (path.equals("/sdk/pay-create")) {
                create(exchange, p, account);
            } else if (path.equals("/sdk/pay-check")) {
                check(exchange, p, account);
            } else {
                BackendServer.reply(exchange, 404, "no such API: " + path, null);
            }
        } catch (Exception e) {
            BackendServer.reply(exchange, 500, String.valueOf(e), null);
        }
    }

    private void create(HttpExchange exchange, Map<String, String> p, String account) throws Exception {
        String product = p.get("product_id");
        Integer price = PRODUCTS.get(product);
        String amount = p.get("amount");
        String currency = p.get("currency");
        String refusal = account == null ? "not logged in"
                : price == null ? "unknown product: " + product
                : amount != null && !amount.equals(String.valueOf(price)) ? "wrong amount for " + product + ": " + amount
                : currency != null && !currency.equals("CNY") ? "unsupported currency: " + currency
                : null;
        if (refusal != null) {
            BackendServer.log("pay-create refused: " + refusal);
            BackendServer.reply(exchange, account == null ? 401 : 400, refusal, null);
            return;
        }
        String id = "AP" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        String total = String.format("%d.%02d", price / 100, price % 100);
        JSONObject order = new JSONObject();
        order.put("order_id", id);
        order.put("account", account);
        order.put("product_id", product);
        order.put("amount", price);
        order.put("currency", "CNY");
        order.put("total_amount", total);
        order.put("ext", p.containsKey("ext") ? p.get("ext") : "");
        ORDERS.put(id, order);
        BackendServer.log("order " + id + " created for account " + account + ": " + product + " " + total + " CNY");
        JSONObject data = new JSONObject();
        data.put("order_id", id);
        data.put("order_info", "out_trade_no=" + id + "&total_amount=" + total
                + "&subject=" + URLEncoder.encode(product, "UTF-8"));
        BackendServer.reply(exchange, 200, "success", data);
    }

    private void check(HttpExchange exchange, Map<String, String> p, String account) throws Exception {
        String id = p.get("order_id");
        JSONObject order = id == null ? null : ORDERS.get(id);
        JSONObject result = null;
        try {
            result = new JSONObject(p.get("pay_result"));
        } catch (Exception e) {
            // stays null: not a pay result
        }
        String refusal = order == null ? "unknown order: " + id
                : !order.getString("account").equals(account) ? "order " + id + " is not this account's"
                : result == null || !id.equals(result.optString("out_trade_no"))
                        || !order.getString("total_amount").equals(result.optString("total_amount"))
                        || result.optString("trade_no").isEmpty() ? "order " + id + " is not paid"
                : null;
        if (refusal != null) {
            BackendServer.log("pay-check refused: " + refusal);
            int code = order == null ? 404 : refusal.endsWith("not paid") ? 402 : 403;
            BackendServer.reply(exchange, code, refusal, null);
            return;
        }
        order.put("state", "paid");
        order.put("trade_no", result.getString("trade_no"));
        BackendServer.log("order " + id + " checked: paid by trade " + result.getString("trade_no"));
        JSONObject data = new JSONObject(order.toString());
        data.remove("account");
        BackendServer.reply(exchange, 200, "success", data);
    }
}
