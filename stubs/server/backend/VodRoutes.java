// Backend stand-in: the VOD catalogue from data/vod.json. GET /api/vod/list (page, size and the
// filter keys genre/area/year), /api/vod/flitter (filter groups computed from the titles),
// /api/vod/search (wd matched against the title or its initials) and /api/vod/detail?id= (the
// title, its episodes "urls" and the related "actor" / "similary" lists). Poster names become
// absolute /files/ URLs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class VodRoutes {
    private static final String ALL = "全部";
    private static final String[][] GROUPS = {{"类型", "genre"}, {"地区", "area"}, {"年份", "year"}};

    static void register(BackendStub stub) {
        stub.route("/api/vod/list", ex -> {
            Map<String, String> q = BackendStub.query(ex);
            sendPage(ex, q, titles(stub), t -> {
                for (String[] group : GROUPS) {
                    String want = q.get(group[1]);
                    if (want != null && !want.isEmpty() && !ALL.equals(want) && !want.equals(field(t, group[1]))) {
                        return false;
                    }
                }
                return true;
            });
        });
        stub.route("/api/vod/search", ex -> {
            Map<String, String> q = BackendStub.query(ex);
            String wd = q.getOrDefault("wd", "").trim().toUpperCase(Locale.ROOT);
            sendPage(ex, q, titles(stub), t -> !wd.isEmpty() && (field(t, "title").toUpperCase(Locale.ROOT).contains(wd)
                    || field(t, "py").startsWith(wd)));
        });
        stub.route("/api/vod/flitter", ex -> {
            JsonArray groups = new JsonArray();
            for (String[] group : GROUPS) {
                Set<String> values = new LinkedHashSet<>();
                values.add(ALL);
                for (JsonObject t : titles(stub)) {
                    String v = field(t, group[1]);
                    if (!v.isEmpty()) {
                        values.add(v);
                    }
                }
                JsonObject g = new JsonObject();
                g.addProperty("name", group[0]);
                g.addProperty("key", group[1]);
                g.add("values", BackendStub.GSON.toJsonTree(values));
                groups.add(g);
            }
            JsonObject reply = new JsonObject();
            reply.add("flitter", groups);
            BackendStub.sendJson(ex, 200, reply);
        });
        stub.route("/api/vod/detail", ex -> {
            String id = BackendStub.query(ex).getOrDefault("id", "");
            List<JsonObject> all = titles(stub);
            JsonObject title = null;
            for (JsonObject t : all) {
                if (id.equals(field(t, "nextlink"))) {
                    title = t;
                }
            }
            if (title == null) {
                BackendStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"no such title\"}");
                return;
            }
            JsonObject data = card(ex, title);
            data.add("urls", title.get("urls"));
            JsonArray actor = new JsonArray();
            JsonArray similar = new JsonArray();
            for (JsonObject t : all) {
                if (t == title) {
                    continue;
                }
                if (sharesActor(t, title)) {
                    actor.add(card(ex, t));
                }
                if (field(t, "genre").equals(field(title, "genre"))) {
                    similar.add(card(ex, t));
                }
            }
            data.add("actor", actor);
            data.add("similary", similar);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", data);
            BackendStub.sendJson(ex, 200, reply);
        });
    }

    private static List<JsonObject> titles(BackendStub stub) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stub.readJson("vod.json").getAsJsonObject().getAsJsonArray("titles")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A title's field as text; "year" is the first four characters of publishDay. */
    private static String field(JsonObject t, String name) {
        if ("year".equals(name)) {
            String day = field(t, "publishDay");
            return day.matches("\\d{4}.*") ? day.substring(0, 4) : "";
        }
        return t.has(name) ? t.get(name).getAsString() : "";
    }

    private static boolean sharesActor(JsonObject a, JsonObject b) {
        for (JsonElement x : a.getAsJsonArray("actors")) {
            if (b.getAsJsonArray("actors").contains(x)) {
                return true;
            }
        }
        return false;
    }

    /** The card fields of a title, its poster as an absolute URL. */
    private static JsonObject card(HttpExchange ex, JsonObject t) {
        JsonObject c = new JsonObject();
        for (String name : new String[]{"nextlink", "title", "publishDay", "score", "ratio", "posterBottomText"}) {
            c.addProperty(name, field(t, name));
        }
        String pic = field(t, "pic");
        c.addProperty("pic", pic.isEmpty() ? "" : BackendStub.origin(ex) + "/files/" + pic);
        return c;
    }

    /** One page (page from 1, size) of the titles the filter keeps, with the total count. */
    private static void sendPage(HttpExchange ex, Map<String, String> q, List<JsonObject> all,
                                 Predicate<JsonObject> keep) throws IOException {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "10")));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : all) {
            if (keep.test(t)) {
                hits.add(t);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            data.add(card(ex, hits.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("page", page);
        reply.addProperty("total", hits.size());
        reply.add("data", data);
        BackendStub.sendJson(ex, 200, reply);
    }
}
