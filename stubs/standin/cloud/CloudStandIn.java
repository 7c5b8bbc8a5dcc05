/*
 * Stand-in for the cloud's login, storage and update-config servers (not the real service): a plain
 * JVM HTTP server on 127.0.0.1 that answers the requests the app sends (login form, REST file system
 * of one user, upload/download/thumbnail links, update config JSON), computed from a store folder.
 * The system property cloud.url (de.sydevia.cloud.network.CloudUrl) points the app at baseUrl().
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudStandIn {

    /** A session ends this long after its login; a call with it then gets 401 with enhanced status 20. */
    static final long SESSION_MILLIS = 60 * 60 * 1000L;
    private static final String REST = "/restfs-1/fs/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final String user;
    private final String password;
    private final String userId;
    /** session id -> login time */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** upload token -> file the upload writes */
    private final Map<String, File> uploads = new ConcurrentHashMap<>();

    private CloudStandIn(File storeDir, String user, String password) throws IOException {
        this.store = new Store(storeDir);
        this.user = user;
        this.password = password;
        this.userId = "u" + Store.hex(Store.digest("SHA-1", user.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Serves the store folder for the given user on a free port of 127.0.0.1. */
    public static CloudStandIn start(File storeDir, String user, String password) throws IOException {
        CloudStandIn standIn = new CloudStandIn(storeDir, user, password);
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/login") && method.equals("POST")) {
                login(exchange);
            } else if (path.startsWith(REST)) {
                rest(exchange, path.substring(REST.length()).split("/"));
            } else if (path.startsWith("/upload/") && method.equals("POST")) {
                upload(exchange, path.substring("/upload/".length()));
            } else if (path.startsWith("/download/")) {
                download(exchange, path.split("/")[2]);
            } else if (path.startsWith("/thumbnail/") && method.equals("GET")) {
                thumbnail(exchange, path.split("/")[2]);
            } else if (path.startsWith("/apps/") && method.equals("GET")) {
                File file = store.resolve(store.apps, path.substring("/apps/".length()));
                if (file == null || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "application/json", Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not served by the cloud stand-in: " + method + " " + path);
            }
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException | NullPointerException
                | IndexOutOfBoundsException e) {
            sendFailure(exchange, 400, "bad request: " + e);
        } catch (IOException e) {
            sendFailure(exchange, 500, "store error: " + e);
        } finally {
            exchange.close();
        }
    }

    // ---- login ----

    /**
     * Form username/password: the given user gets 302 with Set-Cookie "uid=<userId>" and a Location
     * ending in "=<sessionId>" (a new session each login; a POST to that Location, as a client that
     * follows the redirect sends it, keeps that session); anything else gets 301.
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = parse(new String(read(exchange), StandardCharsets.UTF_8));
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        String serviceId = first(query, "serviceID", "");
        if (!user.equals(first(form, "username", null)) || !password.equals(first(form, "password", null))) {
            exchange.getResponseHeaders().add("Location", baseUrl() + "/login?serviceID=" + serviceId + "&error=credentials");
            send(exchange, 301, "text/plain", "wrong credentials");
            return;
        }
        String sessionId = first(query, "sessionID", null);
        if (sessionId == null || !isValid(sessionId)) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, System.currentTimeMillis());
        }
        exchange.getResponseHeaders().add("Set-Cookie", "uid=" + userId);
        exchange.getResponseHeaders().add("Location", baseUrl() + "/login/done?serviceID=" + serviceId + "&sessionID=" + sessionId);
        send(exchange, 302, "text/plain", "logged in");
    }

    private boolean isValid(String sessionId) {
        Long since = sessions.get(sessionId);
        return since != null && System.currentTimeMillis() - since < SESSION_MILLIS;
    }

    /** The session of a request (Authentication header, else the JSESSIONID cookie); null if none. */
    private String sessionOf(HttpExchange exchange) {
        String session = exchange.getRequestHeaders().getFirst("Authentication");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if ((session == null || session.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    session = part.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return session;
    }

    // ---- REST file system ----

    private void rest(HttpExchange exchange, String[] segments) throws IOException {
        String session = sessionOf(exchange);
        if (session == null || !sessions.containsKey(session)) {
            send(exchange, 401, "text/plain", "unknown session");
            return;
        }
        if (!isValid(session)) {
            exchange.getResponseHeaders().add("X-UI-Enhanced-Status", "20");
            send(exchange, 401, "text/plain", "session expired");
            return;
        }
        if (!segments[0].equals(userId)) {
            send(exchange, 403, "text/plain", "not this session's file system");
            return;
        }
        String method = exchange.getRequestMethod();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        if (segments.length == 2 && segments[1].equals("search") && method.equals("POST")) {
            search(exchange, query);
            return;
        }
        if (segments.length < 3) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        File f;
        if (segments[1].equals("resourceAlias")) {
            f = segments[2].equals("ROOT") ? store.root : segments[2].equals("TRASH") ? store.trash : null;
        } else if (segments[1].equals("resource")) {
            f = store.find(Long.parseLong(segments[2]));
        } else {
            f = null;
        }
        if (f == null || !f.exists()) {
            send(exchange, 404, "text/plain", "no such resource");
            return;
        }
        String action = String.join("/", Arrays.copyOfRange(segments, 3, segments.length));
        if (method.equals("GET") && action.isEmpty()) {
            metadata(exchange, f, query, segments[1].equals("resourceAlias") && f.equals(store.root));
        } else if (method.equals("POST") && action.isEmpty() && f.isFile()) {
            // update of an existing file: the next upload replaces its content
            JsonObject answer = new JsonObject();
            answer.addProperty("uploadURI", uploadUri(f));
            send(exchange, 200, "application/json", answer.toString());
        } else if (method.equals("POST") && action.equals("children") && f.isDirectory()) {
            createChildren(exchange, f);
        } else if (method.equals("POST") && action.equals("children/move") && f.isDirectory()) {
            moveChildren(exchange, f);
        } else {
            send(exchange, 405, "text/plain", "not served by the cloud stand-in: " + method + " " + action);
        }
    }

    /** Metadata of a file or folder, with the folder's children (paged by length/offset) and its ETag. */
    private void metadata(HttpExchange exchange, File f, Map<String, List<String>> query, boolean rootAlias)
            throws IOException {
        String eTag = store.metaETag(f);
        exchange.getResponseHeaders().add("ETag", eTag);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null, (byte[]) null);
            return;
        }
        List<String> options = query.getOrDefault("option", new ArrayList<>());
        boolean thumbnails = options.contains("thumbnails");
        boolean download = options.contains("download");
        JsonObject json = store.uiFs(f, baseUrl(), thumbnails, download);
        if (f.isDirectory()) {
            int offset = Integer.parseInt(first(query, "offset", "0"));
            int length = Integer.parseInt(first(query, "length", String.valueOf(Integer.MAX_VALUE)));
            JsonArray children = new JsonArray();
            if (rootAlias) {
                // the trash is listed among the root's children under the resource URI "TRASH"
                JsonObject trash = store.uiFs(store.trash, baseUrl(), false, false);
                trash.getAsJsonObject("ui:fs").addProperty("resourceURI", "TRASH");
                children.add(trash);
            }
            List<File> files = store.children(f);
            for (int i = offset; i < files.size() && i - offset < length; i++) {
                children.add(store.uiFs(files.get(i), baseUrl(), thumbnails, download));
            }
            json.getAsJsonObject("ui:fs").add("children", children);
        }
        send(exchange, 200, "application/json", json.toString());
    }

    /**
     * Body [{path, resourceType, forceOverwrite}]: a container is made (with its parents) and
     * answered 201 (200 if it was there) with its Location; a file gets an uploadURI (it exists once
     * uploaded). A name taken by the other type answers 409 with the conflicting resource.
     */
    private void createChildren(HttpExchange exchange, File folder) throws IOException {
        JsonObject answer = new JsonObject();
        for (JsonElement element : JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject request = element.getAsJsonObject();
            String path = request.get("path").getAsString();
            boolean container = "container".equals(request.get("resourceType").getAsString());
            boolean overwrite = request.has("forceOverwrite") && request.get("forceOverwrite").getAsBoolean();
            File target = store.resolve(folder, path);
            JsonObject result = new JsonObject();
            if (target == null || target.equals(folder)) {
                result.addProperty("statusCode", 400);
                result.addProperty("reason", "invalid path");
            } else if (target.exists() && target.isDirectory() != container || !container && target.exists() && !overwrite) {
                JsonObject conflicting = new JsonObject();
                conflicting.add("conflicting", store.uiFs(target, baseUrl(), false, false));
                result.addProperty("statusCode", 409);
                result.addProperty("reason", "conflict");
                result.add("entity", conflicting);
            } else if (container) {
                boolean existed = target.isDirectory();
                if (!existed && !target.mkdirs()) {
                    throw new IOException("cannot create " + target);
                }
                JsonObject headers = new JsonObject();
                headers.addProperty("Location", baseUrl() + REST + userId + "/resource/" + store.id(target));
                result.addProperty("statusCode", existed ? 200 : 201);
                result.add("headers", headers);
            } else {
                JsonObject entity = new JsonObject();
                entity.addProperty("uploadURI", uploadUri(target));
                result.addProperty("statusCode", 201);
                result.add("entity", entity);
            }
            answer.add(path, result);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /** Body ["fs/<userId>/resource/<id>", ...]: moves each into the folder; answer keyed by the same paths. */
    private void moveChildren(HttpExchange exchange, File folder) throws IOException {
        JsonObject answer = new JsonObject();
        for (JsonElement element : JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonArray()) {
            String path = element.getAsString();
            File f = store.find(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
            JsonObject result = new JsonObject();
            if (f == null || f.equals(store.root) || f.equals(store.trash)) {
                result.addProperty("statusCode", 404);
                result.addProperty("reason", "no such resource");
            } else {
                store.move(f, folder);
                result.addProperty("statusCode", 200);
            }
            answer.add(path, result);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /** Body: a query (see Store.matches); answer: a JSON array of the hits, paged by length/offset. */
    private void search(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        JsonObject body = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> options = query.getOrDefault("option", new ArrayList<>());
        int offset = Integer.parseInt(first(query, "offset", "0"));
        int length = Integer.parseInt(first(query, "length", String.valueOf(Integer.MAX_VALUE)));
        JsonArray hits = store.search(body, baseUrl(), options.contains("thumbnails"), options.contains("download"),
                offset, length);
        send(exchange, 200, "application/json", hits.toString());
    }

    // ---- upload, download, thumbnail links ----

    private String uploadUri(File target) {
        String token = UUID.randomUUID().toString().replace("-", "");
        uploads.put(token, target);
        return baseUrl() + "/upload/" + token;
    }

    /** Raw bytes; x_size and Content-MD5 (base64), when sent, must match them. One upload per URI. */
    private void upload(HttpExchange exchange, String token) throws IOException {
        File target = uploads.get(token);
        if (target == null) {
            send(exchange, 404, "text/plain", "unknown upload URI");
            return;
        }
        byte[] bytes = read(exchange);
        String size = exchange.getRequestHeaders().getFirst("x_size");
        String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (size != null && Long.parseLong(size.trim()) != bytes.length) {
            send(exchange, 400, "text/plain", "x_size " + size + " but " + bytes.length + " bytes");
            return;
        }
        if (md5 != null && !Base64.getEncoder().encodeToString(Store.digest("MD5", bytes)).equals(md5.trim())) {
            send(exchange, 400, "text/plain", "Content-MD5 does not match the bytes");
            return;
        }
        uploads.remove(token);
        store.write(target, bytes);
        send(exchange, 201, "application/json", store.uiFs(target, baseUrl(), false, false).toString());
    }

    /** GET: the file's bytes; HEAD: only its headers (Content-MD5, ETag). No session needed. */
    private void download(HttpExchange exchange, String id) throws IOException {
        File f = store.find(Long.parseLong(id));
        if (f == null || !f.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        exchange.getResponseHeaders().add("Content-MD5", Base64.getEncoder().encodeToString(Store.digest("MD5", bytes)));
        exchange.getResponseHeaders().add("ETag", store.contentETag(f));
        if (exchange.getRequestMethod().equals("HEAD")) {
            send(exchange, 200, Store.type(f)[1], (byte[]) null);
        } else {
            send(exchange, 200, Store.type(f)[1], bytes);
        }
    }

    /** cmd=scale|crop, width, height: the picture of the file at that size; 404 when it has none. */
    private void thumbnail(HttpExchange exchange, String id) throws IOException {
        File f = store.find(Long.parseLong(id));
        if (f == null || !f.isFile()) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] image = store.thumbnail(f, first(query, "cmd", "scale"),
                Integer.parseInt(first(query, "width", "0")), Integer.parseInt(first(query, "height", "0")));
        if (image == null) {
            send(exchange, 404, "text/plain", "no picture in this file");
        } else {
            send(exchange, 200, "image/jpeg", image);
        }
    }

    // ---- HTTP helpers ----

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String key, String fallback) {
        List<String> values = map.get(key);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    /** Answers a failure, unless an answer has been sent already. */
    private static void sendFailure(HttpExchange exchange, int code, String message) {
        try {
            send(exchange, code, "text/plain", message);
        } catch (IOException alreadyAnswered) {
            // the status line went out before the failure: the client sees the cut answer
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
