/*
 * Stands for the app's backup server (the REST API that data/remote/Apis.kt calls), which can't be
 * had here. A small working replacement: the JDK's HTTP server, Gson, and state kept in memory and
 * saved to a data folder. Each part of the API is a Module that adds its routes; the older
 * versions' servers can be added as further modules (see MODULES).
 *
 * In-process:  StubServer server = StubServer.start(0, dir);  server.apiUrl() ...  server.stop();
 * As a command: java stubserver.StubServer [port] [dataDir]   (port 8089 by default)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** The parts of the API this server answers; another server's handlers go in as one more module. */
    static List<Module> modules() {
        return new ArrayList<>(Arrays.asList(
                new AccountApi(),
                new DeviceApi(),
                new FileApi(),
                new AlbumApi(),
                new ShareApi(),
                new NotificationApi(),
                new FamilyApi(),
                new StoreApi(),
                new AiApi(),
                new LegacyApi(),
                new IntelliApi()));
    }

    /** A handler answers a call with an object written as JSON, or with a {@link Reply}. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One part of the API: registers its routes on the server. */
    public interface Module {
        void register(StubServer server);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final RawHttp raw;
    private final List<Entry> routes = new ArrayList<>();
    final Store store;
    private final String baseUrl;
    /** Set while downloads are held (see holdDownloads). */
    private volatile CountDownLatch downloadsHeld;

    private StubServer(int port, File dataDir) throws IOException {
        this.store = Store.open(dataDir);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (Module module : modules()) {
            module.register(this);
        }
        http.createContext("/", this::dispatch);
        raw = new RawHttp(this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on the loopback address (port 0: any free port), keeping its state in dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "target/stubserver-data");
        StubServer server = start(port, dir);
        System.out.println("stub server at " + server.apiUrl() + ", intelli generation at " + server.intelliUrl()
                + " (data in " + dir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        try {
            raw.stop();
        } catch (IOException ignored) {
        }
    }

    /** Root URL of this server, ending in "/". */
    public String url() {
        return baseUrl;
    }

    /**
     * Root URL of the same routes with header names kept as written (see RawHttp), ending in "/":
     * the value for the intelli generation's gcloud.intelli.url setting.
     */
    public String intelliUrl() {
        return "http://127.0.0.1:" + raw.port() + "/";
    }

    /** The current version's API base, the value for the app's gcloud.api.url setting. */
    public String apiUrl() {
        return baseUrl + "api/";
    }

    /**
     * Adds a route. The path may hold {name} segments (read with call.pathParam); matching ignores
     * case, as the app's paths mix cases.
     */
    public void route(String method, String path, Route route) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Entry(method, Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE), names, route));
    }

    // ---- test and operator hooks (the server's own side; never called by the app) ----

    /** The last verification code "sent" to email (the stand-in sends no mail; it logs the code). */
    public String verificationCode(String email) {
        synchronized (store) {
            Store.Code code = store.state.codes.get(email.toLowerCase(Locale.ROOT));
            return code == null ? null : code.code;
        }
    }

    /** Makes every access token issued so far expired, as if its lifetime had passed. */
    public void expireAccessTokens() {
        synchronized (store) {
            for (Store.Token t : store.state.accessTokens.values()) {
                t.expiresAt = 0;
            }
            store.save();
        }
    }

    /**
     * Records a store purchase token as valid for a product, as the app store would; only then
     * does v1/billings/Purchase accept it.
     */
    public void acceptPurchaseToken(String purchaseToken, String productId) {
        synchronized (store) {
            store.state.validPurchaseTokens.put(purchaseToken, productId);
            store.save();
        }
    }

    /** Sets the end date (epoch millis) of an account's plan or trial, as its billing would. */
    public void setAccountEndDate(String email, long endDate) {
        synchronized (store) {
            store.userByEmail(email).endDate = endDate;
            store.save();
        }
    }

    /**
     * Moves backed-up files to the archive (cold storage), as the storage's lifecycle rule does with
     * files not opened for a long time: they are listed as in cold storage and have no download link
     * until a retrieval job for them is ready.
     */
    public void moveToColdStorage(long... fileIds) {
        synchronized (store) {
            for (long id : fileIds) store.state.files.get(id).coldStorage = true;
            store.save();
        }
    }

    /**
     * Opens an archive (cold storage) restore job over files of the user, as the server does when
     * archived files are asked for; ready: their retrieval from the archive has finished (status 3).
     */
    public long openColdJob(String email, boolean ready, long... fileIds) {
        synchronized (store) {
            Store.ColdJob job = new Store.ColdJob();
            job.id = store.nextId("coldJob");
            job.userId = store.userByEmail(email).id;
            for (long id : fileIds) {
                job.fileIds.add(id);
                job.deviceId = store.state.files.get(id).deviceId;
            }
            job.status = ready ? 3 : 0;
            job.createDate = Store.isoNow();
            store.state.coldJobs.put(job.id, job);
            store.save();
            return job.id;
        }
    }

    /**
     * Holds the file downloads (IntelliDownload.ashx) from now on halfway, as a slow network does:
     * the first half of each file is sent, the rest only after releaseDownloads.
     */
    public void holdDownloads() {
        downloadsHeld = new CountDownLatch(1);
    }

    /** Sends the rest of the held downloads; later ones run through. */
    public void releaseDownloads() {
        CountDownLatch held = downloadsHeld;
        downloadsHeld = null;
        if (held != null) held.countDown();
    }

    // ---- dispatch ----

    void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            boolean pathKnown = false;
            for (Entry e : routes) {
                Matcher m = e.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!e.method.equalsIgnoreCase(method)) {
                    continue;
                }
                Map<String, String> params = new LinkedHashMap<>();
                for (int i = 0; i < e.names.size(); i++) {
                    params.put(e.names.get(i), java.net.URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                Call call = new Call(this, exchange, params);
                Object result;
                try {
                    synchronized (store) {
                        result = e.route.handle(call);
                        if (!"GET".equalsIgnoreCase(method)) {
                            store.save();
                        }
                    }
                } catch (ApiError err) {
                    result = err.reply();
                }
                send(exchange, result instanceof Reply ? (Reply) result : Reply.json(200, result));
                return;
            }
            send(exchange, new ApiError(pathKnown ? 405 : 404, 0,
                    (pathKnown ? "Method not allowed: " : "No such endpoint: ") + method + " " + path).reply());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, new ApiError(500, 1, "Server error: " + e).reply());
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.file != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.file.length());
            CountDownLatch held = downloadsHeld;
            try (OutputStream out = exchange.getResponseBody()) {
                if (held == null || !exchange.getRequestURI().getPath().equalsIgnoreCase(IntelliApi.DOWNLOAD_PATH)) {
                    Files.copy(reply.file.toPath(), out);
                    return;
                }
                byte[] bytes = Files.readAllBytes(reply.file.toPath());
                out.write(bytes, 0, bytes.length / 2);
                out.flush();
                held.await();
                out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.route = route;
        }
    }

    /** Builds an ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The usual reply of the API: message, error_code 0, result true, plus the given pairs. */
    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> map = obj("message", message, "error_code", 0, "result", true);
        map.putAll(obj(kv));
        return map;
    }
}
