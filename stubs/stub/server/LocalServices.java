// Stand-in for the outside services the app calls (the ad SDK's config and notify service, the
// app's config service): one local HTTP server, reached through the JVM's http proxy settings.
package stub.server;

import com.selrorel.adplus.common.utils.Codec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class LocalServices {
    private static final String SDK_CONFIG = "stubs/data/sdk-config.json";
    private static final String APP_CONFIG = "stubs/data/app-config.json";

    private static HttpServer server;
    private static final List<String> events = new ArrayList<>();
    private static String appConfig;

    private LocalServices() {
    }

    /** Starts the server (once) and points every http:// URL of this JVM at it. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/v1/sdk/cfg", LocalServices::sdkConfig);
        server.createContext("/v1/sdk/notify", LocalServices::notify);
        server.createContext("/v1/app/config", LocalServices::appConfig);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Stops the server; the proxy settings stay, so requests then fail as if offline. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** The notify requests received so far, each as its full URL. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Overrides the app config answer; null answers the file again. */
    public static synchronized void setAppConfig(String json) {
        appConfig = json;
    }

    /** POST: the Codec-encoded device JSON in, the Codec-encoded config out. */
    private static void sdkConfig(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            JSONObject device = new JSONObject(Codec.decode(read(exchange.getRequestBody())));
            if (!"POST".equals(method) || !device.has("appId") || !device.has("projectCode")) {
                answer(exchange, 400, "bad request");
                return;
            }
            JSONObject body = new JSONObject()
                    .put("code", 2000)
                    .put("result", new JSONObject(file(SDK_CONFIG)));
            answer(exchange, 200, Codec.encode(body.toString()));
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e));
        }
    }

    private static void notify(HttpExchange exchange) throws IOException {
        synchronized (LocalServices.class) {
            events.add(exchange.getRequestURI().toString());
        }
        answer(exchange, 200, "");
    }

    private static void appConfig(HttpExchange exchange) throws IOException {
        String json;
        synchronized (LocalServices.class) {
            json = appConfig;
        }
        answer(exchange, 200, json != null ? json : file(APP_CONFIG));
    }

    private static String file(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
