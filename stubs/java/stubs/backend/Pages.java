/*
 * Stand-in for the game's web pages, which can't be had here: a plain user-center page at
 * https://ready-web.example/ that uses the SDK's "android" JavaScript bridge, and a plain
 * agreement page at https://ready-backend.example/. Anything else is 404.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class Pages implements HttpHandler {
    private static final String USER_CENTER = "<!DOCTYPE html>\n"
            + "<html>\n<head>\n<meta charset=\"utf-8\">\n"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
            + "<title>用户中心</title>\n</head>\n<body>\n<h1>用户中心</h1>\n"
            + "<p><button onclick=\"call('switchAccount', '10')\">切换4399账号</button>\n"
            + "<button onclick=\"call('bindAccount', '10')\">绑定4399账号</button></p>\n"
            + "<p><input id=\"email\" type=\"email\" placeholder=\"邮箱\">\n"
            + "<input id=\"pwd\" type=\"password\" placeholder=\"密码\"></p>\n"
            + "<p><button onclick=\"call('switchJoyAccount', account())\">切换邮箱账号</button>\n"
            + "<button onclick=\"call('bindJoyAccount', account())\">绑定邮箱账号</button></p>\n"
            + "<p><button onclick=\"android.showToast('用户中心')\">提示</button>\n"
            + "<button onclick=\"android.writeLog('user center log ' + new Date().toISOString())\">日志</button>\n"
            + "<button onclick=\"show(android.getDeviceInfo())\">设备信息</button></p>\n"
            + "<pre id=\"result\"></pre>\n"
            + "<script>\n"
            + "function show(text) { document.getElementById('result').textContent = text; }\n"
            + "function account() {\n"
            + "  return JSON.stringify({email: document.getElementById('email').value,\n"
            + "      pwd: document.getElementById('pwd').value});\n"
            + "}\n"
            + "function call(name, param) { android.javaFuncWithParams(name, param, name); }\n"
            + "// The SDK calls this with the callback name given to javaFuncWithParams and its result.\n"
            + "function js_callback_with_params(cb, result) { show(cb + ': ' + result); }\n"
            + "</script>\n</body>\n</html>\n";

    private static final String AGREEMENT = "<!DOCTYPE html>\n"
            + "<html>\n<head>\n<meta charset=\"utf-8\">\n"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
            + "<title>用户协议</title>\n</head>\n<body>\n<h1>用户协议</h1>\n"
            + "<p>1. 您使用本游戏账号登录、绑定和支付服务，即表示同意本协议。</p>\n"
            + "<p>2. 请妥善保管您的账号、密码和短信验证码，勿转借他人。</p>\n"
            + "<p>3. 我们仅为提供服务收集必要的设备信息，不会向第三方出售。</p>\n"
            + "</body>\n</html>\n";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String page = null;
        if ("/".equals(path) && "ready-web.example".equals(host)) {
            page = USER_CENTER;
        } else if ("/".equals(path) && "ready-backend.example".equals(host)) {
            page = AGREEMENT;
        }
        if (page == null) {
            BackendServer.send(exchange, 404, "text/plain; charset=utf-8", "not found: " + host + path);
        } else {
            BackendServer.send(exchange, 200, "text/html; charset=utf-8", page);
        }
    }
}
