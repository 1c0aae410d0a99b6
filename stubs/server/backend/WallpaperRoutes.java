// Backend stand-in: the wallpaper list (GET /api/wallpaper/list?page=P&size=N, both optional) from
// data/wallpapers.json, keeping only entries whose image exists under data/files/, with the image
// URLs made absolute for the address the client used.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class WallpaperRoutes {

    static void register(BackendStub stub) {
        stub.route("/api/wallpaper/list", ex -> {
            Map<String, String> query = BackendStub.query(ex);
            int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
            int size = Math.max(1, Integer.parseInt(query.getOrDefault("size", "50")));
            JsonArray all = new JsonArray();
            for (JsonElement e : stub.readJson("wallpapers.json").getAsJsonArray()) {
                String file = e.getAsJsonObject().get("file").getAsString();
                if (stub.dataFile("files/" + file).isFile()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("skinname", e.getAsJsonObject().get("skinname").getAsString());
                    item.addProperty("skinpath", BackendStub.origin(ex) + "/files/" + file);
                    all.add(item);
                }
            }
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                data.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "200");
            reply.addProperty("total", all.size());
            reply.add("data", data);
            BackendStub.sendJson(ex, 200, reply);
        });
    }
}
