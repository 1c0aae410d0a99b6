// Backend stand-in: the version check (GET /api/version/getLastVersion?platform=AndroidTv), answered
// from data/version.json with the APK URL made absolute for the address the client used.
package backend;

import com.google.gson.JsonObject;

public class VersionRoutes {

    static void register(BackendStub stub) {
        stub.route("/api/version/getLastVersion", ex -> {
            if (!"AndroidTv".equals(BackendStub.query(ex).get("platform"))) {
                BackendStub.sendJson(ex, 400, "{\"code\":400,\"message\":\"unknown platform\"}");
                return;
            }
            JsonObject data = stub.readJson("version.json").getAsJsonObject();
            String apk = data.has("apkFile") ? data.remove("apkFile").getAsString() : "";
            data.addProperty("apkUrl", apk.isEmpty() ? "" : BackendStub.origin(ex) + "/files/" + apk);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", data);
            BackendStub.sendJson(ex, 200, reply);
        });
    }
}
