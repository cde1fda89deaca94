package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Names of the game server's parameters, the parameters every request carries and its signature,
 * and the URLs of the server's pages.
 */
public class UrlBuilder {
    public static final String accessToken = "accessToken";
    public static final String appOrder = "appOrder";
    public static final String beginPay = "pay.begin";
    public static final String cardNo = "cardNo";
    public static final String createTime = "createTime";
    public static final String email = "email";
    public static final String orderid = "orderid";
    public static final String password = "password";
    public static final String paychannelid = "paychannelid";
    public static final String payload = "payload";
    public static final String pin = "pin";
    public static final String point = "point";
    public static final String productID = "productID";
    public static final String resetToken = "resetToken";
    public static final String sid = "sid";
    public static final String signature = "signature";
    public static final String staytime = "staytime";
    public static final String telco = "telco";
    public static final String uid = "uid";
    public static final String username = "username";
    public static final String verifyCode = "verifyCode";

    /**
     * The system property that, when set, points the library at another game server.
     */
    public static final String BASE_URL_PROPERTY = "loopin.base_url";
    private static final String GAME_SERVER = "https://api.gamesdk.example";

    private static volatile UrlBuilder instance;

    public static UrlBuilder getInstance() {
        if (instance == null) {
            synchronized (UrlBuilder.class) {
                if (instance == null) {
                    instance = new UrlBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * The base URL given by the system property, or codeUrl when it is not set.
     */
    public static String baseUrl(String codeUrl) {
        return System.getProperty(BASE_URL_PROPERTY, codeUrl);
    }

    /**
     * Parameters every request carries: the app's package, the market, the device and the time on
     * the server's clock (local time less the stored difference).
     */
    public Map<String, String> getHeadBaseParams() {
        Map<String, String> head = new HashMap<>();
        long time = System.currentTimeMillis();
        DBUser user = UserDao.getInstance().getUser();
        if (user != null && user.getTimeDiff() != null) {
            time -= Long.parseLong(user.getTimeDiff());
        }
        head.put("package", Loopin.getContext().getPackageName());
        head.put("market", DeviceUtils.MARKET_STR);
        head.put("device", DeviceUtils.IMEI);
        head.put("scheme", user != null ? user.getScheme() : "");
        head.put("timestamp", String.valueOf(time));
        return head;
    }

    /**
     * MD5 of the parameters sorted by name, as "name=value" joined with '&'.
     */
    public String getSignStr(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            return generateHashMD5(builder.toString().getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The common parameters and "sign", signed over them together with the request's own params
     * (which may be null), its path and its method.
     */
    public Map<String, String> getBaseParams(Map<String, String> params, String url, String requestType) {
        Map<String, String> base = getHeadBaseParams();
        Map<String, String> signed = new HashMap<>(base);
        if (params != null) {
            signed.putAll(params);
        }
        signed.put("path", url);
        signed.put("method", requestType);
        base.put("sign", getSignStr(signed));
        return base;
    }

    public Map<String, String> getParams(Map<String, String> bizContent, String path, String requestType) {
        return HttpMethod.getInstance().getParams(bizContent, path, requestType);
    }

    public static String generateHashMD5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The full URL of the server page at path, with params URL-encoded in its query.
     */
    public static String getParamsStr(Map<String, String> params, String path) {
        StringBuilder url = new StringBuilder(baseUrl(GAME_SERVER)).append(path);
        char separator = '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    /**
     * Parses a query ("a=1&b=2", without '?') into a map; values stay encoded.
     */
    public static Map<String, String> getUrlParams(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
