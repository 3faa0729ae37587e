// Stand-in for the app's backend and the fuel services: banners, their images and view counters, support
// chats, fuel stations' structures and prices (data files under stubs/data) and column pings.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class StubBackend {
    /** The only apiKey that the fuel services accept. */
    public static final String API_KEY = "stub-api-key";
    public static final Map<String, Integer> views = new ConcurrentHashMap<>();
    /** Chat messages; a chat's id is its place here, from 1. */
    public static final List<String> chats = new CopyOnWriteArrayList<>();
    /** Column pings as "service station column fuel". */
    public static final List<String> pings = new CopyOnWriteArrayList<>();
    private static final Path DATA = Path.of("stubs", "data");

    public static void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + port + "/";
        server.createContext("/", exchange -> handle(exchange, base));
        server.start();
        System.out.println("Stub backend at " + base);
    }

    private static void handle(HttpExchange exchange, String base) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path[0].equals("banners") && path.length == 1) {
            send(exchange, 200, Files.readString(DATA.resolve("banners.json")).replace("{base}", base));
        } else if (path[0].equals("banners")) { // banners/{id}/view
            send(exchange, 200, "{\"views\":" + views.merge(path[1], 1, Integer::sum) + "}");
        } else if (path[0].equals("images")) {
            send(exchange, 200, Files.readAllBytes(DATA.resolve(path[0]).resolve(path[1])), "image/" + path[1].split("\\.")[1]);
        } else if (path[0].equals("chats")) {
            chats.add(params.get("message"));
            send(exchange, 200, "{\"id\":" + chats.size() + "}");
        } else if (!path[0].equals("fuel")) {
            send(exchange, 404, "{}");
        } else if (!API_KEY.equals(params.get("apiKey"))) {
            send(exchange, 401, "{\"error\":\"wrong apiKey\"}");
        } else if (path[2].equals("ping")) { // fuel/{service}/ping
            pings.add(path[1] + " " + params.get("stationId") + " " + params.get("columnId") + " " + params.get("fuelId"));
            send(exchange, 200, "{}");
        } else { // fuel/{service}/stations/{station}/{structure or prices}
            Path file = DATA.resolve(String.join("/", path) + ".json");
            send(exchange, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readString(file) : "[]");
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
