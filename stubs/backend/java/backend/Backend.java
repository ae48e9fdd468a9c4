// Replacement of the app's backend for this machine: the HTTP and HTTPS server that answers every
// placeholder host of the app, dispatches /api.php?op=..&a=.. (over HTTPS only) to the calls that each area file
// registers, serves pictures for other GET paths, and keeps a log (e.g. the SMS codes it "sends").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** One call: returns the whole reply (Reply.ok / Reply.fail for api.php), or throws Reply.Fail. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    private static final Map<String, Handler> calls = new HashMap<>();
    private static final Map<String, Handler> paths = new HashMap<>();
    private static final List<String> log = new ArrayList<>();
    private static HttpServer http;
    private static HttpServer https;
    /** While true every request is answered 503, as a backend that is down. */
    public static volatile boolean down;

    // One line per area.
    static {
        Session.register();
        Wallet.register();
        Home.register();
        Shops.register();
        Cards.register();
        Profile.register();
        WeChat.register();
        Payments.register();
        Messages.register();
        Debts.register();
    }

    private Backend() {}

    /** Registers an api.php call under "op/a". */
    public static synchronized void on(String call, Handler h) {
        calls.put(call, h);
    }

    /** Registers a handler for a whole path (e.g. "/upload/app/version.php"); its reply is sent as it is. */
    public static synchronized void onPath(String path, Handler h) {
        paths.put(path, h);
    }

    /**
     * Starts the server once per JVM: HTTP on backend.ip (default 127.0.0.1) port backend.http.port
     * (80), and HTTPS on port backend.https.port (443) when backend.keystore names a PKCS12 key
     * store (password "changeit").
     */
    public static synchronized void start() {
        if (http != null) return;
        if (State.data() == null) State.load();
        String ip = System.getProperty("backend.ip", "127.0.0.1");
        int httpPort = Integer.getInteger("backend.http.port", 80);
        int httpsPort = Integer.getInteger("backend.https.port", 443);
        String keystore = System.getProperty("backend.keystore", "");
        // Made on a daemon thread, so that the servers' own threads do not keep the JVM alive.
        Thread t = new Thread(() -> {
            try {
                InetAddress addr = InetAddress.getByName(ip);
                http = HttpServer.create(new InetSocketAddress(addr, httpPort), 0);
                serve(http);
                if (!keystore.isEmpty()) {
                    HttpsServer s = HttpsServer.create(new InetSocketAddress(addr, httpsPort), 0);
                    s.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                    serve(s);
                    https = s;
                }
            } catch (Exception e) {
                throw new IllegalStateException("backend cannot start on " + ip, e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http == null) throw new IllegalStateException("backend did not start on " + ip + ":" + httpPort);
        log("listening on http://" + ip + ":" + httpPort + (https != null ? " and https://" + ip + ":" + httpsPort : ""));
    }

    /** Reloads the state from the data file and clears the log. */
    public static synchronized void reset() {
        down = false;
        State.load();
        synchronized (log) {
            log.clear();
        }
    }

    /** Starts the backend alone and keeps it running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Prints "[backend] line" and keeps the line for log(). */
    public static void log(String line) {
        System.out.println("[backend] " + line);
        synchronized (log) {
            log.add(line);
        }
    }

    /** A copy of the lines logged since the last reset. */
    public static List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---- serving -------------------------------------------------------------------------------

    private static void serve(HttpServer s) {
        s.createContext("/", Backend::exchange);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void exchange(HttpExchange ex) {
        try (ex) {
            URI uri = ex.getRequestURI();
            byte[] body = ex.getRequestBody().readAllBytes();
            Request r = new Request(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"), uri.getPath(),
                    uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            synchronized (Backend.class) {
                if (down) {
                    send(ex, 503, "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8));
                } else if (!(ex instanceof HttpsExchange) && (r.path.equals("/api.php") || paths.containsKey(r.path))) {
                    log("refused over plain HTTP: " + r.host + r.path);
                    send(ex, 403, "text/plain; charset=utf-8", "HTTPS only".getBytes(StandardCharsets.UTF_8));
                } else if (r.path.equals("/api.php")) {
                    send(ex, 200, "application/json; charset=utf-8", json(api(r)));
                } else if (paths.containsKey(r.path)) {
                    log(r.method + " " + r.host + r.path);
                    send(ex, 200, "application/json; charset=utf-8", json(run(paths.get(r.path), r)));
                } else {
                    file(ex, r.path);
                }
            }
        } catch (Exception e) {
            log("request failed: " + e);
        }
    }

    private static Object api(Request r) {
        String call = r.call();
        log(r.method + " " + r.host + " " + call);
        Handler h = calls.get(call);
        if (h == null) return Reply.fail("unknown call " + call);
        return run(h, r);
    }

    private static Object run(Handler h, Request r) {
        try {
            return h.handle(r);
        } catch (Reply.Fail f) {
            return Reply.fail(f.getMessage());
        } catch (Exception e) {
            log("error in " + r.call() + ": " + e);
            e.printStackTrace();
            return Reply.fail("服务器错误");
        }
    }

    private static byte[] json(Object reply) {
        return Reply.GSON.toJson(Reply.tree(reply)).getBytes(StandardCharsets.UTF_8);
    }

    /** An uploaded picture kept in the state, or a file under stubs/backend/files/. */
    private static void file(HttpExchange ex, String path) throws Exception {
        byte[] bytes = State.file(path);
        if (bytes == null) {
            Path dir = State.filesDir();
            Path f = dir.resolve(path.substring(1)).normalize();
            if (f.startsWith(dir) && Files.isRegularFile(f)) bytes = Files.readAllBytes(f);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
