// Backend stand-in: a plain sign-in service (POST /api/user/login and /api/user/register with form
// fields userName, password) over the users of data/users.json plus those registered while it
// runs; a signed-in reply carries the user's session (nick, create time, a fresh token) and the
// donate info with the QR image URL made absolute. The authorization (POST /api/user/bind) and
// activation (POST /api/user/activate) checks are licence checks: their stand-ins always refuse.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserRoutes {

    static void register(BackendStub stub) {
        Map<String, JsonObject> registered = new ConcurrentHashMap<>();
        stub.route("/api/user/login", ex -> {
            Map<String, String> form = BackendStub.params(ex);
            JsonObject config = stub.readJson("users.json").getAsJsonObject();
            JsonObject user = find(config, registered, form.getOrDefault("userName", ""));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                refuse(ex, 401, "用户名或密码错误");
                return;
            }
            signedIn(ex, config, user);
        });
        stub.route("/api/user/register", ex -> {
            Map<String, String> form = BackendStub.params(ex);
            String name = form.getOrDefault("userName", "").trim();
            String password = form.getOrDefault("password", "");
            JsonObject config = stub.readJson("users.json").getAsJsonObject();
            if (name.isEmpty() || password.length() < 6) {
                refuse(ex, 400, "用户名不能为空，密码至少 6 位");
                return;
            }
            if (find(config, registered, name) != null) {
                refuse(ex, 409, "用户名已存在");
                return;
            }
            JsonObject user = new JsonObject();
            user.addProperty("userName", name);
            user.addProperty("password", password);
            user.addProperty("userNick", name);
            user.addProperty("createtime", System.currentTimeMillis() / 1000);
            registered.put(name, user);
            signedIn(ex, config, user);
        });
        stub.route("/api/user/bind", ex -> refuse(ex, 403, "授权校验未通过"));
        stub.route("/api/user/activate", ex -> refuse(ex, 403, "激活码无效"));
    }

    private static JsonObject find(JsonObject config, Map<String, JsonObject> registered, String name) {
        for (JsonElement e : config.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return registered.get(name);
    }

    private static void signedIn(HttpExchange ex, JsonObject config, JsonObject user) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("userNick", user.get("userNick").getAsString());
        data.addProperty("createtime", user.get("createtime").getAsLong());
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("bound", false);
        data.add("donateAmounts", config.get("donateAmounts"));
        data.addProperty("donateQrUrl", BackendStub.origin(ex) + "/files/" + config.get("donateQrFile").getAsString());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        BackendStub.sendJson(ex, 200, reply);
    }

    private static void refuse(HttpExchange ex, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        BackendStub.sendJson(ex, code, reply);
    }
}
