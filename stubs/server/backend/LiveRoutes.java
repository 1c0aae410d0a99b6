// Backend stand-in: live TV and catch-up TV. GET /api/live/channels serves the channel file
// data/live_channels.xml (class -> channel -> tvlink) with its links made absolute for the address
// the client used; GET /api/tvback/channels lists the catch-up channels of data/tvback.json and
// GET /api/tvback/programs?channel=NAME the programmes of one of them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LiveRoutes {

    static void register(BackendStub stub) {
        stub.route("/api/live/channels", ex -> {
            String xml = new String(Files.readAllBytes(stub.dataFile("live_channels.xml").toPath()), StandardCharsets.UTF_8);
            BackendStub.sendText(ex, 200, "text/xml; charset=utf-8", xml.replace("link=\"/", "link=\"" + BackendStub.origin(ex) + "/"));
        });
        stub.route("/api/tvback/channels", ex -> {
            JsonArray channels = new JsonArray();
            for (JsonElement c : stub.readJson("tvback.json").getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.add("channeName", c.getAsJsonObject().get("channeName"));
                channels.add(row);
            }
            BackendStub.sendJson(ex, 200, reply(channels));
        });
        stub.route("/api/tvback/programs", ex -> {
            String name = BackendStub.query(ex).get("channel");
            for (JsonElement c : stub.readJson("tvback.json").getAsJsonArray()) {
                if (c.getAsJsonObject().get("channeName").getAsString().equals(name)) {
                    JsonArray programs = c.getAsJsonObject().getAsJsonArray("programs");
                    for (JsonElement p : programs) {
                        JsonObject o = p.getAsJsonObject();
                        o.addProperty("url", BackendStub.origin(ex) + o.get("url").getAsString());
                    }
                    BackendStub.sendJson(ex, 200, reply(programs));
                    return;
                }
            }
            BackendStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"no such channel\"}");
        });
    }

    private static JsonObject reply(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        return reply;
    }
}
