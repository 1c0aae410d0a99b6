// Backend stand-in: VOD episode answers (GET /api/vod/episode/get?id=ID) from data/episodes.json
// (its "default" entry for the other episode ids of data/vod.json), with relative media and
// subtitle paths made absolute for the address the client used; and a redirect chain
// (GET /api/vod/episode/redirect?hops=N&to=PATH[&cookie=C]) that answers 302 N+1 times before
// reaching PATH, and 403 when the request lacks the Cookie header C.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class EpisodeRoutes {

    static void register(BackendStub stub) {
        stub.route("/api/vod/episode/get", ex -> {
            String id = BackendStub.query(ex).get("id");
            JsonObject all = stub.readJson("episodes.json").getAsJsonObject();
            JsonElement entry = id == null ? null : all.get(id);
            if (entry == null && id != null && listedInVod(stub, id)) {
                entry = all.get("default");
            }
            if (entry == null) {
                BackendStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"no such episode\"}");
                return;
            }
            if (entry.isJsonPrimitive()) {
                BackendStub.sendText(ex, 200, "text/html; charset=utf-8", entry.getAsString());
                return;
            }
            String origin = BackendStub.origin(ex);
            JsonObject episode = entry.getAsJsonObject();
            StringBuilder urls = new StringBuilder();
            for (String part : episode.get("url").getAsString().split("#")) {
                if (!part.isEmpty()) {
                    urls.append(urls.length() > 0 ? "#" : "").append(absolute(origin, part));
                }
            }
            episode.addProperty("url", urls.toString());
            JsonArray subtitles = episode.getAsJsonArray("subtitles");
            for (int i = 0; subtitles != null && i < subtitles.size(); i++) {
                JsonObject sub = subtitles.get(i).getAsJsonObject();
                sub.addProperty("url", absolute(origin, sub.get("url").getAsString()));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", episode);
            BackendStub.sendJson(ex, 200, reply);
        });
        stub.route("/api/vod/episode/redirect", ex -> {
            Map<String, String> q = BackendStub.query(ex);
            String cookie = q.get("cookie");
            if (cookie != null && !cookie.equals(ex.getRequestHeaders().getFirst("Cookie"))) {
                BackendStub.sendText(ex, 403, "text/plain", "cookie required");
                return;
            }
            int hops = Integer.parseInt(q.getOrDefault("hops", "0"));
            String to = q.getOrDefault("to", "/files/sample.mp4");
            String next = hops <= 0 ? to : "/api/vod/episode/redirect?hops=" + (hops - 1) + "&to="
                    + URLEncoder.encode(to, StandardCharsets.UTF_8)
                    + (cookie == null ? "" : "&cookie=" + URLEncoder.encode(cookie, StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Location", next);
            ex.sendResponseHeaders(302, -1);
        });
    }

    private static boolean listedInVod(BackendStub stub, String id) throws java.io.IOException {
        if (!stub.dataFile("vod.json").isFile()) {
            return false;
        }
        for (JsonElement title : stub.readJson("vod.json").getAsJsonObject().getAsJsonArray("titles")) {
            for (JsonElement url : title.getAsJsonObject().getAsJsonArray("urls")) {
                if (id.equals(url.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String absolute(String origin, String path) {
        return path.startsWith("/") ? origin + path : path;
    }
}
