// Backend stand-in: the version check (GET /api/version/getLastVersion?platform=AndroidTv), answered
// from data/version.json with the APK URL made absolute for the address the client used, and the
// API domain list ("{port}" = this server's port) AES-GCM encrypted as "ApiDomains" (key = SHA-256
// of the passphrase the app holds in ApiDomainsHelper, a random 12-byte IV before the cipher text).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
            List<String> domains = new ArrayList<>();
            if (data.has("apiDomains")) {
                for (JsonElement d : data.remove("apiDomains").getAsJsonArray()) {
                    domains.add(d.getAsString().replace("{port}", String.valueOf(stub.port())));
                }
            }
            data.addProperty("ApiDomains", domains.isEmpty() ? "" : encryptDomains(String.join(",", domains)));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", data);
            BackendStub.sendJson(ex, 200, reply);
        });
    }

    static String encryptDomains(String plain) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("API_DOMAINS_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] payload = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, payload, 0, iv.length);
            System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(payload);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
