package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the app's server (outside code): answers http://www.server.example:8088/phone/PATH
 * (RetrofitManager's base URL) with the envelope that HttpCallback reads, from the state kept in a
 * {@link Store} seeded from stubs/server/data.json, and serves files from stubs/server/files/ (and
 * those uploaded, kept in the Store) for the file hosts the code names (any host, by path; port
 * 8088, and ports 80 and 443 (https) when they may be bound).
 * stubs/hosts points every host name at 127.0.0.1 (-Djdk.net.hosts.file).
 *
 * Adding routes: write one class per area, e.g. ClazzRoutes implements {@link Routes}, whose
 * register(server) calls server.on("clazz/create", this::create) for each ApiService path it
 * answers; a handler is (Params p, Store s) -> Reply, reading fields with p.get("userId") (query,
 * url-encoded and multipart fields alike; uploads with p.file(name)) and answering
 * Reply.ok(obj, attributes) or Reply.error("eErrorName"). A third-party service's path (any host,
 * not under /phone/) answers its own JSON: server.onRaw("/api/dictionary.php", handler). Then add
 * the class to AREAS below. Seed
 * data goes into data.json under a new top-level name, read with store.list(name).
 *
 * Start: tests call StubServer.ensureStarted() (idempotent; returns the Store, e.g. for
 * store.lastCode(phone)); by hand: see README ("Stub server").
 */
public class StubServer {

    /** The areas whose routes this server answers. */
    static final Routes[] AREAS = {
            new SignInRoutes(),
            new MainRoutes(),
            new HomeworkRoutes(),
            new MediaRoutes(),
            new ShopRoutes(),
            new MeRoutes(),
            new TextbookRoutes(),
    };

    public interface Routes {
        void register(StubServer server);
    }

    public interface Route {
        Reply handle(Params p, Store s) throws Exception;
    }

    /** A third-party service's call, answered with its own JSON (no envelope). */
    public interface RawRoute {
        Object handle(Params p, Store s) throws Exception;
    }

    public static final int PORT = 8088;
    static final String BASE = "/phone/";
    static final String THREAD_NAME = "stubserver";

    private static Thread owner;
    private static Store store;

    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, RawRoute> rawRoutes = new HashMap<>();

    /** Registers a route that a signed-in user calls: refused with DuoDianLogin from a second device. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a route that needs no signed-in user (sign-in calls). */
    public void onOpen(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    /** Registers a third-party service's path (any host), e.g. "/api/dictionary.php". */
    public void onRaw(String path, RawRoute route) {
        rawRoutes.put(path, route);
    }

    public static File dir() {
        return new File(System.getProperty("stubserver.dir", "stubs/server"));
    }

    public static synchronized Store store() {
        if (store == null) {
            store = Store.load(new File(dir(), "data.json"));
        }
        return store;
    }

    /** Puts the store back to the seed data. */
    public static synchronized void reset() {
        store = null;
        store();
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox; a server
     * started from another sandbox is stopped here and this sandbox's own store is served instead.
     */
    public static synchronized Store ensureStarted() {
        if (owner != null && owner.isAlive()) {
            return store();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (THREAD_NAME.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        store();
        final List<HttpServer> servers = new ArrayList<>();
        StubServer stub = new StubServer();
        for (Routes area : AREAS) {
            area.register(stub);
        }
        for (int port : new int[]{PORT, 80, 443}) {
            try {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
                HttpServer server = port == 443 ? https(address) : HttpServer.create(address, 50);
                server.createContext("/", stub::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver-call");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                servers.add(server);
            } catch (IOException e) {
                if (port == PORT) {
                    throw new IllegalStateException("port " + PORT + " is taken (is the stub server already running?)", e);
                }
                System.err.println("stubserver: not serving on port " + port + ": " + e);
            }
        }
        owner = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // asked to stop
            }
            for (HttpServer server : servers) {
                server.stop(0);
            }
        }, THREAD_NAME);
        owner.setDaemon(true);
        owner.start();
        return store;
    }

    /**
     * https for the third-party hosts (WeChat's sign-in, Baidu translate) with the certificate in
     * stubs/server/tls.p12, which the test JVM trusts (javax.net.ssl.trustStore in the pom's argLine).
     */
    private static HttpServer https(InetSocketAddress address) throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = new FileInputStream(new File(dir(), "tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(address, 50);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stubserver: listening on 127.0.0.1:" + PORT + ", data " + new File(dir(), "data.json").getAbsolutePath());
        owner.join();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(BASE)) {
                serveCall(ex, path.substring(BASE.length()));
            } else if (rawRoutes.containsKey(path)) {
                Store s = store();
                Object answer;
                synchronized (s) {
                    answer = rawRoutes.get(path).handle(Params.read(ex), s);
                }
                send(ex, 200, "application/json;charset=UTF-8", com.alibaba.fastjson.JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveCall(HttpExchange ex, String path) throws Exception {
        Route route = routes.get(path);
        if (route == null) {
            System.err.println("stubserver: no route for " + path);
            send(ex, 404, "text/plain", ("no route for " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Params p = Params.read(ex);
        Reply reply;
        Store s = store();
        synchronized (s) {
            if (!open.contains(path) && s.otherDevice(p.get("YYB_UserID"), p.get("deviceId"))) {
                reply = Reply.error("DuoDianLogin");
            } else {
                reply = route.handle(p, s);
            }
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] uploaded = store().uploaded(path);
        if (uploaded != null) {
            send(ex, 200, URLConnection.guessContentTypeFromName(path), uploaded);
            return;
        }
        // the seed names a file of stubs/server/files/ by /files/<path> or by /<path> alike
        File file = new File(new File(dir(), "files"), URLDecoder.decode(path.replaceFirst("^/files/", "/"), "UTF-8"));
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
