// Stand-in for the app's backend API server, which cannot be had here. A small HTTP server on
// 127.0.0.1 that answers the app's requests from the data files in stubs/server/data, computing each
// answer from the request (paging, search, byte ranges). The route classes register themselves below.
// Run alone: java -cp <test class path> backend.BackendStub [port]; tests start it in-process.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    public interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    public static final Gson GSON = new Gson();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in on " + stub.baseUrl());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port);
        stub.server.start();
        return stub;
    }

    private BackendStub(int port) throws IOException {
        dataDir = new File(System.getProperty("backend.data", "stubs/server/data")).getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        route("/files/", this::serveFile);
        VersionRoutes.register(this);
        WallpaperRoutes.register(this);
        UserRoutes.register(this);
        VodRoutes.register(this);
        EpisodeRoutes.register(this);
        StationRoutes.register(this);
        LiveRoutes.register(this);
    }

    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route best = null;
            String bestKey = "";
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String key = e.getKey();
                boolean match = key.endsWith("/") ? path.startsWith(key) : path.equals(key);
                if (match && key.length() > bestKey.length()) {
                    best = e.getValue();
                    bestKey = key;
                }
            }
            if (best == null) {
                sendText(ex, 404, "text/plain", "not found: " + path);
            } else {
                best.handle(ex);
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- helpers for the routes ----

    /** "scheme://host:port" as the client addressed this server. */
    public static String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    public static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery());
    }

    /** Query parameters merged with an url-encoded request body. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> all = query(ex);
        all.putAll(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)));
        return all;
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataFile(name).toPath(), StandardCharsets.UTF_8));
    }

    public static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        sendText(ex, code, "application/json; charset=utf-8", body instanceof String ? (String) body : GSON.toJson(body));
    }

    public static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET /files/NAME: a data file, with Range support (206 and Content-Range). */
    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File file = new File(dataFile("files"), name);
        if (name.contains("..") || !file.isFile()) {
            sendText(ex, 404, "text/plain", "no such file: " + name);
            return;
        }
        sendFile(ex, file, guessType(name));
    }

    public static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (count == 0 ? -1 : count));
        if (head) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        } catch (IOException clientGone) {
            // the client closed the connection before the end of the range
        }
    }

    public static String guessType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (lower.endsWith(".ts")) return "video/mp2t";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (lower.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".srt") || lower.endsWith(".vtt") || lower.endsWith(".ass")
                || lower.endsWith(".ssa") || lower.endsWith(".sub") || lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
