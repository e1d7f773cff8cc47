// Stands in for the game server: a local HTTP server answering the loaders, sign-in and log upload.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GameServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static String url;
    private static JsonObject data;
    private static List<String> catalogueIds;
    private static volatile boolean purchasesPaid;
    private static final List<String> receivedLogs = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server once, points server.host at it and returns its URL. */
    public static synchronized String start() {
        if (server != null) return url;
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            }
        });
        try {
            data = JsonParser.parseReader(new InputStreamReader(
                    GameServer.class.getResourceAsStream("server_data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            catalogueIds = readCatalogueIds();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(executor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("server.host", url);
        return url;
    }

    public static void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    /** The bodies posted to log/upload, oldest first. */
    public static List<String> getReceivedLogs() {
        return new ArrayList<String>(receivedLogs);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        if (form) parseForm(body, params);
        System.out.println("GameServer: " + ex.getRequestMethod() + " /" + path + " " + params
                + (form || body.isEmpty() ? "" : " " + body));
        try {
            if ("user/signin".equals(path)) {
                send(ex, 200, "application/json; charset=UTF-8", signIn(body));
                return;
            }
            JsonObject out = answer(path, params, body);
            if (out == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "");
            } else {
                send(ex, 200, "text/plain; charset=UTF-8", shift(out.toString(), 15));
            }
        } catch (RuntimeException e) {
            System.out.println("GameServer: failed /" + path + ": " + e);
            send(ex, 500, "text/plain; charset=UTF-8", "");
        }
    }

    /** The JSON answer of a loader path (shifted by the caller), or null for an unknown path. */
    private static JsonObject answer(String path, Map<String, String> params, String body) {
        JsonObject out = new JsonObject();
        if ("Y29uZmlnL2dpcHM=".equals(path)) {
            JsonObject gips = data.getAsJsonObject("gips");
            out.addProperty("result", 1);
            out.add("expired", gips.get("expired"));
            out.add("config", gips.get("config"));
        } else if ("config/query".equals(path) || "config/fixed/query".equals(path)) {
            // The group is picked by the install seconds (config/query) or the level (fixed): n mod group count.
            JsonArray groups = data.getAsJsonArray("groups");
            long n = toLong(params.get("config/query".equals(path) ? "inst" : "level"), 0);
            JsonObject group = groups.get((int) Math.abs(n % groups.size())).getAsJsonObject();
            out.addProperty("result", 1);
            out.add("expired", group.get("expired"));
            out.add("group", group.get("group"));
            out.add("config", group.get("config"));
        } else if ("cfg/foo".equals(path)) {
            out = data.getAsJsonObject("hill");
        } else if ("cfg/tve".equals(path)) {
            out = data.getAsJsonObject("tve");
        } else if ("cont/ulct".equals(path)) {
            out.addProperty("result", 1);
            out.add("data", data.get("home"));
        } else if ("cdkey/verify".equals(path)) {
            String code = params.get("cdkey");
            JsonElement reward = code == null ? null : data.getAsJsonObject("cdkeys").get(code);
            out.addProperty("result", reward == null ? 0 : 1);
            out.addProperty("code", code);
            if (reward == null) {
                out.addProperty("msg", "invalid code");
            } else {
                out.add("reward", reward);
            }
        } else if ("Y29udC9sZXZjb250".equals(path)) {
            int lev = (int) toLong(params.get("lev"), 1);
            boolean test = false;
            for (JsonElement e : data.getAsJsonArray("test_levels")) {
                test |= e.getAsInt() == lev;
            }
            JsonObject level = new JsonObject();
            level.addProperty("vid", "v" + data.get("level_version").getAsInt() + (test ? "t" : ""));
            level.addProperty("level", lev);
            level.addProperty("content", levelText(lev));
            out.addProperty("result", 1);
            out.add("data", level);
        } else if ("".equals(path)) {
            out.add("data", verify(body));
        } else if ("sys/time".equals(path)) {
            out.addProperty("ts", System.currentTimeMillis() / 1000L);
        } else if ("log/upload".equals(path)) {
            receivedLogs.add(body);
            out.addProperty("result", 1);
        } else {
            return null;
        }
        return out;
    }

    /**
     * Purchase verification: paid only when a test called setPurchasesPaid(true), the request's
     * productId is in the billing stand-in's catalogue.json and its productToken isn't empty.
     * Paid in-app ("1") answers consumptionState 0, a paid subscription ("2") paymentState 1.
     */
    private static JsonObject verify(String body) {
        JsonElement in = body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject().get("data");
        JsonObject purchase = in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        String type = text(purchase, "productType");
        boolean paid = purchasesPaid && catalogueIds.contains(text(purchase, "productId"))
                && !text(purchase, "productToken").isEmpty();
        JsonObject state = new JsonObject();
        if (paid && "1".equals(type)) {
            state.addProperty("consumptionState", 0);
        } else if (paid && "2".equals(type)) {
            state.addProperty("paymentState", 1);
        } else {
            state.addProperty("consumptionState", 1);
        }
        return state;
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The product ids ("inapp" and "subs") of the billing stand-in's catalogue.json. */
    private static List<String> readCatalogueIds() {
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(GameServer.class.getResourceAsStream(
                "/com/android/billingclient/api/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> ids = new ArrayList<String>();
        for (String kind : new String[] {"inapp", "subs"}) {
            for (JsonElement product : catalogue.getAsJsonArray(kind)) {
                ids.add(product.getAsJsonObject().get("productId").getAsString());
            }
        }
        return ids;
    }

    private static String signIn(String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("uid", in.get("uniqId").getAsString());
        user.addProperty("name", in.get("firstName").getAsString() + " " + in.get("lastName").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", user);
        return out.toString();
    }

    /** An 8x8 board of 0/1 cells, rows joined by '/', whose pattern follows the level number. */
    private static String levelText(int lev) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            if (i > 0 && i % 8 == 0) sb.append('/');
            sb.append((i * 7 + lev * 3) % 5 == 0 ? '1' : '0');
        }
        return sb.toString();
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static long toLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String shift(String text, int n) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) + n));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
