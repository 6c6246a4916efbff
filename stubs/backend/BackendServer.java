package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server (stubs/backend), which can't be had: an HTTP server
 * on 127.0.0.1 that answers the app's JSON POSTs with the app's envelope (success, code, msg,
 * resultObject), always with HTTP 200, a new session in the sid header on sign-in and company
 * switch, and code 403 for a session it doesn't know. The work is done by Backend. It also keeps
 * the pictures that the app uploads (PUT) at this address and serves them back (GET), and its SMS
 * gateway, a stand-in too, keeps the last code sent to each phone at GET /sms-inbox?phone=...
 *
 * Start: java -cp CLASSPATH backend.BackendServer [port]   (port also from -Dbackend.port; 8787)
 * In a test: BackendServer server = BackendServer.start(0); server.pointApp(); ... server.stop();
 */
public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    public final Backend backend;

    private BackendServer(HttpServer http, Backend backend) {
        this.http = http;
        this.backend = backend;
        this.pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
    }

    /** Starts a new server with an empty store on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        final Backend backend = new Backend();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, backend);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(backend, exchange);
            }
        });
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points the running app at this server the way the app itself keeps its addresses:
     * permission.LocalStore's request URL and trial URL settings (called by name, so this file
     * builds while LocalStore is still out of the build).
     */
    public void pointApp() {
        try {
            Class<?> store = Class.forName("permission.LocalStore");
            store.getMethod("setRequestUrl", String.class).invoke(null, url());
            store.getMethod("setTrialUrl", String.class).invoke(null, url());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot set the app's server address", e);
        }
    }

    private static void serve(Backend backend, HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    // HttpServer capitalises names (Sid, X-raid): keep the app's spelling too
                    headers.put(h.getKey(), h.getValue().get(0));
                    headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
            }
            if (headers.containsKey("x-raid")) {
                headers.put("X-Raid", headers.get("x-raid"));
            }
            String method = exchange.getRequestMethod();
            String query = exchange.getRequestURI().getRawQuery();
            if ("GET".equals(method) && "/sms-inbox".equals(exchange.getRequestURI().getPath()) && query != null) {
                // the stand-in SMS gateway's inbox: the last code sent to ?phone=..., for a start
                // that runs in another process and types the code as a user would
                String code = backend.lastSmsCode(query.replaceAll("^.*phone=([^&]*).*$", "$1"));
                byte[] out = (code == null ? "" : code).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                if (out.length > 0) {
                    exchange.getResponseBody().write(out);
                }
                return;
            }
            if (!"POST".equals(method)) {
                // picture storage: the app's uploads (PUT) and the image loader's reads (GET)
                byte[] stored = "PUT".equals(method) ? backend.putObject(exchange.getRequestURI().getRawPath(), body.toByteArray())
                        : backend.object(exchange.getRequestURI().getRawPath());
                if (stored == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(stored)) + "\"");
                boolean bodyless = "PUT".equals(method) || "HEAD".equals(method);
                exchange.sendResponseHeaders(200, bodyless ? -1 : stored.length);
                if (!bodyless) {
                    exchange.getResponseBody().write(stored);
                }
                return;
            }
            String[] sid = new String[1];
            // a path that starts with "//" reads as an authority in a URI; the app posts one such path
            java.net.URI uri = exchange.getRequestURI();
            String path = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String answer = backend.handle(path,
                    new String(body.toByteArray(), StandardCharsets.UTF_8), headers, sid);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.getResponseHeaders().set("timestamp", String.valueOf(System.currentTimeMillis()));
            if (sid[0] != null) {
                exchange.getResponseHeaders().set("sid", sid[0]);
            }
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8787);
        BackendServer server = start(port);
        System.out.println("backend stand-in listening on " + server.url());
    }
}
