package com.melleria.stubs;

import com.google.gson.Gson;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK maker's servers (not rebuilt): one local HTTP server on 127.0.0.1 with the
 * endpoints the jobs call, each answer computed from the request. Its public fields are its own
 * settings; every request is kept in requests as {path, body} (AES bodies decrypted).
 */
public class LocalSdkServer {
    private static final Gson GSON = new Gson();
    private static HttpServer mServer;
    private static int mPort;
    public static final List<String[]> requests = new CopyOnWriteArrayList<>();
    /** The region check's answer. */
    public static boolean europeanUnion = false;
    public static int euOpen = 0;
    /** Translation: null computes the status ("40002" over 500 characters, else "0"); "" answers an empty body. */
    public static String translateStatus = null;
    /** Payment way: the product list's open type; the pay type's status, and a pay type that replaces the computed one. */
    public static String paymentOpenType = "1";
    public static String payTypeStatus = "0";
    public static Integer payType = null;

    /** Starts the server (again on the same port after stop) and answers its base URL. */
    public static synchronized String start() throws IOException {
        if (mServer == null) {
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
            mServer.createContext("/", LocalSdkServer::handle);
            mServer.start();
            mPort = mServer.getAddress().getPort();
        }
        return "http://127.0.0.1:" + mPort;
    }

    public static synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(path, body, exchange);
        } catch (Exception e) {
            answer = GSON.toJson(Map.of("status", "500", "message", String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String path, String body, HttpExchange exchange) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (path.endsWith("/translate/text")) {
            Map request = GSON.fromJson(AesUtil.decrypt(body), Map.class);
            requests.add(new String[]{path, GSON.toJson(request)});
            String content = String.valueOf(request.get("content"));
            String language = String.valueOf(request.get("targetLanguage"));
            String status = translateStatus != null ? translateStatus : content.length() > 500 ? "40002" : "0";
            if (status.isEmpty()) {
                return "";
            }
            result.put("status", status);
            result.put("message", "0".equals(status) ? "success" : "refused " + status);
            result.put("data", Map.of("content", "[" + language + "] " + content, "targetLanguage", language));
            return GSON.toJson(result);
        }
        if (path.endsWith("/get_google_product.do")) {
            Map request = GSON.fromJson(AesUtil.decrypt(body), Map.class);
            requests.add(new String[]{path, GSON.toJson(request)});
            Map<String, Object> paymentWay = new HashMap<>();
            paymentWay.put("openType", paymentOpenType);
            paymentWay.put("productId", List.of(request.get("packageName") + "." + request.get("game") + ".coins"));
            result.put("status", 0);
            result.put("data", AesUtil.encrypt(GSON.toJson(paymentWay)));
            return GSON.toJson(result);
        }
        requests.add(new String[]{path, body});
        Map request = body.isEmpty() ? new HashMap() : GSON.fromJson(body, Map.class);
        if (path.endsWith("/getPayType_android.do")) {
            String country = "";
            for (String key : new String[]{"billingCountry", "simCountry", "area"}) {
                if (country.isEmpty() && request.get(key) != null) {
                    country = String.valueOf(request.get(key)).toLowerCase(Locale.ROOT);
                }
            }
            result.put("status", payTypeStatus);
            result.put("message", "0".equals(payTypeStatus) ? "success" : "refused " + payTypeStatus);
            int type = payType != null ? payType : country.length() < 2 ? 1 : (country.charAt(0) + country.charAt(1)) % 6;
            result.put("data", GSON.toJson(Map.of("payType", type, "countryCode", country.toUpperCase(Locale.ROOT))));
            return GSON.toJson(result);
        }
        if (path.endsWith("/checkEuropeanUnion")) {
            String sign = MD5Util.md5Encode32(request.get("originSign") + "" + request.get("timeStamp") + "YOUR_SIGN_SALT");
            if (!sign.equalsIgnoreCase(String.valueOf(request.get("sign")))) {
                result.put("status", 1);
                result.put("message", "bad sign");
                return GSON.toJson(result);
            }
            result.put("status", 0);
            result.put("data", Map.of("isEuropeanUnion", europeanUnion, "isOpen", euOpen));
            return GSON.toJson(result);
        }
        if (path.endsWith("/myip")) {
            result.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            result.put("region", exchange.getRemoteAddress().getAddress().isLoopbackAddress() ? "LOCAL" : "UNKNOWN");
            return GSON.toJson(result);
        }
        if (path.endsWith("/sync_data")) {
            Object data = request.get("data");
            result.put("code", 0);
            result.put("count", data instanceof List ? ((List) data).size() : 0);
            return GSON.toJson(result);
        }
        if (path.endsWith("/yd_saas")) {
            result.put("status", 0);
            result.put("message", "reported " + request.get("type") + " for role " + request.get("roleId"));
            return GSON.toJson(result);
        }
        result.put("status", "404");
        result.put("message", "no endpoint " + path);
        return GSON.toJson(result);
    }

    /** The bodies received on paths that end with suffix. */
    public static List<String> bodies(String suffix) {
        List<String> bodies = new ArrayList<>();
        for (String[] request : requests) {
            if (request[0].endsWith(suffix)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }
}
