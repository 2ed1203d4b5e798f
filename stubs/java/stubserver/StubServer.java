// Stands in for the app's PHP backend: a local HTTP server answering the shop scripts, pictures and reverse geocoding.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Runs a loopback HTTP server on a cached pool of daemon threads, with its shop data read from a
 * JSON file named by a system property, then an environment variable, then a default path, and
 * passes most of the work to Shop. Each request is routed by its path. Geocoding paths go to
 * Shop.geocode with the latlng query value. Paths containing /img/, and any other GET, get a
 * generated 32x32 single-colour PNG. Other requests pass the last path segment, the JSON object
 * body and the lang query value (en by default) to Shop.call. A RuntimeException while handling
 * becomes a JSON reply with Success and Logged set to false, while the public helpers read or
 * change the Shop state directly.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Shop shop;

    private StubServer(HttpServer http, ExecutorService pool, Shop shop) {
        this.http = http;
        this.pool = pool;
        this.shop = shop;
    }

    public static StubServer start(int port) {
        try {
            Shop shop = new Shop(JsonParser.parseString(Files.readString(Path.of(setting("stubserver.data", "STUBSERVER_DATA",
                    "stubs/server-data.json")), StandardCharsets.UTF_8)).getAsJsonObject());
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool, shop);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.parseInt(setting("stubserver.port", "STUBSERVER_PORT", "0")));
        System.out.println("Stand-in shop server: " + server.baseUrl());
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int addUser(String phone, String name, String passwordHash) {
        return shop.addUser(phone, name, passwordHash);
    }

    public void setOrderStatus(int orderId, int status) {
        shop.setOrderStatus(orderId, status);
    }

    public void addAddress(String phone, int type, String title, String street) {
        shop.addAddress(phone, type, title, street);
    }

    public int currentAddress(String phone) {
        return shop.currentAddress(phone);
    }

    public int addOrder(String phone, String date, String... productIds) {
        return shop.addOrder(phone, date, productIds);
    }

    public List<String> suggestions() {
        return shop.suggestions();
    }

    public String tokenOf(int userId) {
        return shop.tokenOf(userId);
    }

    public List<JsonObject> openedNotifications() {
        return shop.openedNotifications();
    }

    public void setPlanEnabled(String type, boolean enabled) {
        shop.setPlanEnabled(type, enabled);
    }

    public JsonObject userData(String phone) {
        return shop.userData(phone);
    }

    public void setAndroidVersion(int version) {
        shop.setAndroidVersion(version);
    }

    // The script is the last path segment, whatever prefix (api version) comes before it; any GET
    // other than geocoding is a picture load.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] out;
        String type = "application/json;charset=utf-8";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/geocode/json")) {
                out = json(shop.geocode(query.get("latlng")));
            } else if (path.contains("/img/") || "GET".equals(ex.getRequestMethod())) {
                out = png(path);
                type = "image/png";
            } else {
                JsonElement in = body.isBlank() ? null : JsonParser.parseString(body);
                out = json(shop.call(script, in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject(),
                        query.getOrDefault("lang", "en")));
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("Success", false);
            error.addProperty("Logged", false);
            error.addProperty("Message", "Bad request: " + e.getMessage());
            out = json(error);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    // A 32x32 PNG of one colour taken from the path, so each picture looks different.
    static byte[] png(String name) throws IOException {
        int size = 32, rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++) {
            int column = i % (1 + 3 * size);
            raw[i] = column == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((column - 1) % 3)));
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
