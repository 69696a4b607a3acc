/*
 * Stand-in for the Calrevia account API (/sdk/...), which can't be had here: accounts, login
 * tokens and SMS codes live in memory and are computed from the requests. An SMS code is written
 * to BackendServer's log where a real SMS would be sent.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CalreviaApi implements HttpHandler {
    private static final int GUEST = 3;
    private static final int ACCOUNT = 5;
    private static final int M4399 = 10;
    private static final int PHONE = 11;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    /** "channel:identity" to its account. */
    private static final Map<String, Account> IDENTITIES = new HashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    /** Phone number to the code last sent to it. */
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static long lastAccountId = 100000;

    private static final class Account {
        final long id;
        final String name;
        /** Hash of the password of its channel-5 identity, "" when it has none. */
        String passwordHash = "";
        /** The bound identities: {"channel_id", "identity"} each. */
        final JSONArray identities = new JSONArray();

        Account(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Session {
        final Account account;
        final int channel;

        Session(Account account, int channel) {
            this.account = account;
            this.channel = channel;
        }
    }

    /** A refusal: the code and message answered to the client. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The account id for a live token, or null. */
    public static String accountOf(String token) {
        synchronized (LOCK) {
            Session session = token == null ? null : SESSIONS.get(token);
            return session == null ? null : String.valueOf(session.account.id);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean get = "GET".equals(exchange.getRequestMethod());
        Map<String, String> p = BackendServer.params(exchange);
        try {
            JSONObject data;
            synchronized (LOCK) {
                if (path.equals("/sdk/user/info") && get) {
                    data = userInfo(session(p));
                } else if (get) {
                    throw new Refusal(404, "no such API: GET " + path);
                } else if (path.equals("/sdk/sms-code")) {
                    data = sendSmsCode(p.get("phone"));
                } else if (path.equals("/sdk/login")) {
                    data = login(p);
                } else if (path.equals("/sdk/switch")) {
                    data = login(p);
                    SESSIONS.remove(p.get("token"));
                } else if (path.equals("/sdk/bind")) {
                    data = bind(session(p), p);
                } else {
                    throw new Refusal(404, "no such API: POST " + path);
                }
            }
            BackendServer.reply(exchange, 200, "ok", data);
        } catch (Refusal r) {
            BackendServer.log(path + " refused: " + r.getMessage());
            BackendServer.reply(exchange, r.code, r.getMessage(), null);
        } catch (Exception e) {
            BackendServer.reply(exchange, 500, String.valueOf(e), null);
        }
    }

    private static JSONObject sendSmsCode(String phone) throws Refusal {
        if (!isPhone(phone)) {
            throw new Refusal(400, "malformed phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(phone, code);
        BackendServer.log("sms code for " + phone + ": " + code);
        return null;
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        int channel = channel(p);
        String identity = check(channel, p);
        Account account = IDENTITIES.get(channel + ":" + identity);
        if (account == null) {
            long id = ++lastAccountId;
            account = new Account(id, accountName(channel, identity, p.get("account_name"), id));
            addIdentity(account, channel, identity, p);
        }
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        String token = hex(random);
        SESSIONS.put(token, new Session(account, channel));
        BackendServer.log("login account " + account.id + " by channel " + channel);
        return new JSONObject().put("token", token).put("account_name", account.name)
                .put("account_id", account.id);
    }

    private static JSONObject bind(Session session, Map<String, String> p) throws Exception {
        int channel = channel(p);
        String identity = check(channel, p);
        Account owner = IDENTITIES.get(channel + ":" + identity);
        if (owner != null && owner != session.account) {
            throw new Refusal(409, "this identity belongs to another account");
        }
        if (owner == null) {
            addIdentity(session.account, channel, identity, p);
        }
        return new JSONObject().put("account_name", session.account.name)
                .put("account_id", session.account.id);
    }

    private static JSONObject userInfo(Session session) throws Exception {
        return new JSONObject().put("channel_id", session.channel).put("account_name", session.account.name)
                .put("account_id", session.account.id).put("identities", new JSONArray(session.account.identities.toString()));
    }

    private static Session session(Map<String, String> p) throws Refusal {
        Session session = SESSIONS.get(p.get("token"));
        if (session == null) {
            throw new Refusal(401, "not logged in or token expired");
        }
        return session;
    }

    private static int channel(Map<String, String> p) throws Refusal {
        try {
            return Integer.parseInt(p.get("channel_id"));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "channel_id missing");
        }
    }

    /** Checks the identity's proof for its channel and answers the identity. */
    private static String check(int channel, Map<String, String> p) throws Exception {
        String identity = p.get("identity");
        if (identity == null || identity.isEmpty()) {
            throw new Refusal(400, "identity missing");
        }
        String proof = p.get("channel_token");
        switch (channel) {
            case GUEST:
                break;
            case M4399:
                if (!hex(digest("MD5", "m4399-" + identity)).equals(proof)) {
                    throw new Refusal(401, "4399 token invalid");
                }
                break;
            case PHONE:
                if (!isPhone(identity) || proof == null || !proof.equals(SMS_CODES.get(identity))) {
                    throw new Refusal(401, "wrong phone number or sms code");
                }
                SMS_CODES.remove(identity);
                break;
            case ACCOUNT:
                String password = p.get("credential");
                if (!identity.contains("@") || password == null || password.isEmpty()) {
                    throw new Refusal(400, "email and password required");
                }
                Account account = IDENTITIES.get(ACCOUNT + ":" + identity);
                if (account != null && !account.passwordHash.equals(hex(digest("SHA-256", password)))) {
                    throw new Refusal(401, "wrong email or password");
                }
                break;
            default:
                throw new Refusal(400, "channel " + channel + " not supported");
        }
        return identity;
    }

    private static void addIdentity(Account account, int channel, String identity, Map<String, String> p)
            throws Exception {
        if (channel == ACCOUNT) {
            account.passwordHash = hex(digest("SHA-256", p.get("credential")));
        }
        account.identities.put(new JSONObject().put("channel_id", channel).put("identity", identity));
        IDENTITIES.put(channel + ":" + identity, account);
    }

    private static String accountName(int channel, String identity, String given, long id) {
        if (given != null && !given.isEmpty()) {
            return given;
        }
        if (channel == PHONE) {
            return identity.substring(0, 3) + "****" + identity.substring(7);
        }
        if (channel == ACCOUNT) {
            return identity;
        }
        return (channel == GUEST ? "guest" : "user") + id;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static byte[] digest(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
