package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game's server, which is not part of this library: a small HTTP server on
 * 127.0.0.1 that answers each call of the library from in-memory state, as JSON of the form
 * {status, info, time (ms), data}. Status 0 is success; an unknown or expired sid gets 30007.
 * Verification codes of the password reset are written to its log (standard output).
 * Run it with: java stubs.GameServer [port]
 */
public class GameServer {
    public static final int SESSION_EXPIRED = 30007;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int nextId = 1000;
    private final Map<String, Map<String, String>> accounts = new HashMap<>(); // uid -> account
    private final Map<String, String> sessions = new HashMap<>(); // sid -> uid
    private final Map<String, String> verifyCodes = new HashMap<>(); // email -> code
    private final Map<String, String> resetTokens = new HashMap<>(); // token -> uid
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("game server stand-in at " + gameServer.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each request received on path, as its parameters.
     */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> request : received) {
                if (path.equals(request.get(" path"))) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /**
     * The verification code last made for email, as the log shows it.
     */
    public synchronized String verifyCode(String email) {
        return verifyCodes.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        Map<String, String> logged = new HashMap<>(params);
        logged.put(" path", path);
        received.add(logged);
        Object[] reply;
        synchronized (this) {
            reply = answer(path, params);
        }
        byte[] body;
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (reply[0] instanceof String) {
            body = ((String) reply[0]).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("status", reply[0]);
            result.put("info", reply[1]);
            result.put("time", System.currentTimeMillis());
            result.put("data", reply[2]);
            body = gson.toJson(result).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "", data};
    }

    private static Object[] error(int status, String info) {
        return new Object[]{status, info, null};
    }

    private Object[] answer(String path, Map<String, String> p) {
        Map<String, String> account;
        switch (path) {
            case "/account/register":
                if (findByName(p.get("username")) != null) {
                    return error(10001, "The account name is taken");
                }
                account = newAccount(p.get("username"), p.get("password"), "1");
                account.put("email", p.get("username") + "@mail.example");
                return login(account, true);
            case "/account/login":
                account = findByName(p.get("username"));
                if (account == null || !md5(account.get("password")).equals(p.get("password"))) {
                    return error(10002, "Wrong account or password");
                }
                return login(account, false);
            case "/account/quicklogin":
                return login(newAccount("", "", "0"), true);
            case "/account/fblogin":
                return loginByKey("fbToken", p.get("accessToken"));
            case "/old_account/syncSession":
                return loginByKey("oldUserId", p.get("userid"));
            case "/old_account/quickUpdate":
                account = newAccount("", "", "0");
                account.put("oldUserId", p.get("userid"));
                account.put("nickname", p.get("username"));
                return ok(true);
            case "/account/resPwd_1":
                account = findByName(p.get("username"));
                if (account == null || account.get("email") == null) {
                    return error(10005, "No account with an email has this name");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                verifyCodes.put(account.get("email"), code);
                System.out.println("GameServer: verify code for " + account.get("email") + ": " + code);
                return ok(Collections.singletonMap("email", account.get("email")));
            case "/account/resPwd_2":
                String email = p.get("email");
                if (email == null || !String.valueOf(p.get("verifyCode")).equals(verifyCodes.get(email))) {
                    return error(10007, "Wrong verification code");
                }
                verifyCodes.remove(email);
                String token = newId("T");
                resetTokens.put(token, findByKey("email", email).get("uid"));
                return ok(Collections.singletonMap("reset_token", token));
            case "/account/resPwd_3":
                String uid = resetTokens.remove(p.get("resetToken"));
                if (uid == null) {
                    return error(10008, "The reset has expired");
                }
                accounts.get(uid).put("password", p.get("password"));
                return ok(true);
            case "/account/userinfo":
            case "/account/changePassword":
            case "/account/bind":
                account = accounts.get(sessions.get(p.get("sid")));
                return account == null ? error(SESSION_EXPIRED, "The session has expired") : session(path, account, p);
            case "/order/paychannels":
                List<Map<String, String>> channels = channelsOf(p.get("productID"));
                return channels == null ? error(20001, "Unknown product") : ok(Collections.singletonMap("pay_channel", channels));
            case "/order/createOrder":
            case "/order/createGameOrder":
                return createOrder(p);
            case "/pay/nhantien/chargecard":
                if (!orders.containsKey(p.get("orderid")) || !String.valueOf(p.get("cardNo")).matches("\\d{10,15}") || !String.valueOf(p.get("pin")).matches("\\d{10,15}")) {
                    return error(30001, "The card was refused");
                }
                return ok(Collections.singletonMap("status", 0));
            case "/pay/nhantien/bankpay":
                if (!orders.containsKey(p.get("orderid"))) {
                    return error(30002, "Unknown order");
                }
                return ok(Collections.singletonMap("url", baseUrl() + "/webpay/bank?orderid=" + p.get("orderid") + "&bankcode=" + p.get("bankcode")));
            case "/product/list":
                return ok(catalogue());
            case "/notice/gp":
                if (p.get("payload") == null || p.get("payload").isEmpty() || p.get("signature") == null || p.get("signature").isEmpty()) {
                    return error(40001, "The purchase is not signed");
                }
                return ok(true);
            case "/fblogin":
                return ok(Collections.singletonMap("url", baseUrl() + "/fbpage"));
            case "/system/open/stat":
            case "/system/private/stat":
                return ok(true);
            case "/game/guide":
                return new Object[]{"<html><body>Guide " + p.get("guide_id") + "</body></html>"};
            default:
                return null;
        }
    }

    private Object[] session(String path, Map<String, String> account, Map<String, String> p) {
        if (path.equals("/account/userinfo")) {
            return ok(user(account));
        }
        if (path.equals("/account/changePassword")) {
            if (!md5(account.get("password")).equals(p.get("oldPass"))) {
                return error(10003, "The old password is wrong");
            }
            account.put("password", p.get("newPass"));
            sessions.remove(p.get("sid"));
            return ok(true);
        }
        if (findByName(p.get("username")) != null) {
            return error(10001, "The account name is taken");
        }
        if (!"0".equals(account.get("level"))) {
            return error(10004, "Only a guest account can be bound");
        }
        account.put("username", p.get("username"));
        account.put("password", p.get("password"));
        account.put("level", "1");
        return ok(true);
    }

    private Object[] createOrder(Map<String, String> p) {
        String channelId = p.get("pay_channel_id");
        String amount = null;
        for (Map<String, String> product : products()) {
            if (product.get("id").equals(p.get("productID"))) {
                amount = product.get("amount");
            }
        }
        if (amount == null) {
            return error(20001, "Unknown product");
        }
        Map<String, Object> order = new HashMap<>();
        order.put("orderid", newId("O"));
        order.put("amount", amount);
        order.put("currency", "USD");
        Map<String, String> extInfo = new HashMap<>();
        if ("13".equals(channelId)) {
            extInfo.put("url", baseUrl() + "/webpay/page?orderid=" + order.get("orderid"));
        } else if (channelId != null && channelId.startsWith("blue_")) {
            extInfo.put("channel_code", channelId);
        }
        order.put("extInfo", extInfo);
        Map<String, String> stored = new HashMap<>(p);
        stored.put("amount", amount);
        orders.put((String) order.get("orderid"), stored);
        return ok(order);
    }

    /**
     * Product "1" sells through Google Play, a card and a web page; "2" through Google Play alone;
     * "3" through nothing. The pay center's products are "101" and "201".
     */
    private static List<Map<String, String>> channelsOf(String productId) {
        Map<String, String> gp = map("id", "11", "channel", "gp", "productId", "gems_100", "logo", "");
        Map<String, String> card = map("id", "12", "channel", "viettel", "productId", "", "logo", "");
        Map<String, String> web = map("id", "13", "channel", "webpay", "productId", "", "logo", "");
        switch (String.valueOf(productId)) {
            case "1":
                return Arrays.asList(gp, card, web);
            case "2":
                return Collections.singletonList(gp);
            case "3":
                return new ArrayList<>();
            default:
                return null;
        }
    }

    private static List<Map<String, String>> products() {
        return Arrays.asList(map("id", "1", "amount", "1.99"), map("id", "2", "amount", "0.99"),
                map("id", "101", "amount", "0.99"), map("id", "201", "amount", "0"));
    }

    private static List<Map<String, Object>> catalogue() {
        Map<String, Object> gems = new HashMap<>();
        gems.put("name", "Gems");
        gems.put("type", "1");
        Map<String, Object> gem = new HashMap<>(map("id", "101", "icon", "", "name", "100 gems", "amount", "0.99"));
        gem.put("currency", "USD");
        gem.put("description", "A bag of 100 gems");
        gem.put("ext_info", map("gp", "gems_100", "gpChannelId", "11"));
        gems.put("products", Collections.singletonList(gem));
        Map<String, Object> guides = new HashMap<>();
        guides.put("name", "Guides");
        guides.put("type", "2");
        Map<String, Object> guide = new HashMap<>(map("id", "201", "icon", "", "name", "Beginner's guide", "amount", "0"));
        guide.put("currency", "USD");
        guide.put("description", "How to start");
        guides.put("products", Collections.singletonList(guide));
        return Arrays.asList(gems, guides);
    }

    private Map<String, String> newAccount(String username, String password, String level) {
        Map<String, String> account = new HashMap<>();
        account.put("uid", newId(""));
        account.put("username", username);
        account.put("password", password);
        account.put("level", level);
        account.put("nickname", username.isEmpty() ? "Guest " + account.get("uid") : username);
        accounts.put(account.get("uid"), account);
        return account;
    }

    /**
     * Logs in the account whose key holds value, creating it on first use.
     */
    private Object[] loginByKey(String key, String value) {
        if (value == null || value.isEmpty()) {
            return error(10009, "Missing " + key);
        }
        Map<String, String> account = findByKey(key, value);
        boolean first = account == null;
        if (first) {
            account = newAccount("", "", "1");
            account.put(key, value);
        }
        return login(account, first);
    }

    private Object[] login(Map<String, String> account, boolean firstLogin) {
        String sid = newId("S");
        sessions.put(sid, account.get("uid"));
        Map<String, Object> data = new HashMap<>();
        data.put("sid", sid);
        data.put("first_login", firstLogin);
        data.put("user", user(account));
        return ok(data);
    }

    private static Map<String, String> user(Map<String, String> account) {
        Map<String, String> user = new HashMap<>();
        for (String key : new String[]{"uid", "username", "email", "nickname", "level"}) {
            user.put(key, account.get(key));
        }
        user.put("avatar", "");
        return user;
    }

    private Map<String, String> findByName(String username) {
        return username == null || username.isEmpty() ? null : findByKey("username", username);
    }

    private Map<String, String> findByKey(String key, String value) {
        for (Map<String, String> account : accounts.values()) {
            if (value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int index = pair.indexOf('=');
                String name = index < 0 ? pair : pair.substring(0, index);
                String value = index < 0 ? "" : pair.substring(index + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
