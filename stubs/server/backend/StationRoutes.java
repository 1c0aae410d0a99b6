// Backend stand-in: the favourite-station list (POST /api/tv/stations). Checks the request as the
// app signs it (sign = Base64 of md5(APP_KEY + APP_CODE); data = AES/CBC of APP_CODE with key
// md5(APP_KEY) and IV md5(APP_CODE), Base64; time = Unix seconds near now) and answers the stations
// of data/stations.json with picture URLs made absolute for the address the client used.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StationRoutes {
    /** The same placeholders as the app's Constant.APP_KEY / APP_CODE. */
    static final String APP_KEY = "";
    static final String APP_CODE = "";

    static void register(BackendStub stub) {
        stub.route("/api/tv/stations", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                BackendStub.sendJson(ex, 405, "{\"code\":\"405\",\"message\":\"POST only\"}");
                return;
            }
            String problem = check(BackendStub.params(ex));
            if (problem != null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", "403");
                reply.addProperty("message", problem);
                BackendStub.sendJson(ex, 403, reply);
                return;
            }
            JsonArray stations = new JsonArray();
            for (JsonElement e : stub.readJson("stations.json").getAsJsonArray()) {
                JsonObject station = e.getAsJsonObject().deepCopy();
                station.addProperty("channelpic", BackendStub.origin(ex) + "/files/" + station.get("channelpic").getAsString());
                stations.add(station);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "200");
            reply.add("data", stations);
            BackendStub.sendJson(ex, 200, reply);
        });
    }

    /** Null when the signed parameters are right, else what is wrong. */
    public static String check(Map<String, String> params) {
        try {
            String sign = new String(Base64.getMimeDecoder().decode(params.getOrDefault("sign", "")), StandardCharsets.UTF_8);
            if (!md5Hex(APP_KEY + APP_CODE).equals(sign)) {
                return "签名错误";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(APP_KEY), "AES"), new IvParameterSpec(md5(APP_CODE)));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(params.getOrDefault("data", ""))),
                    StandardCharsets.UTF_8);
            if (!APP_CODE.equals(plain)) {
                return "数据错误";
            }
            long time = Long.parseLong(params.getOrDefault("time", ""));
            if (Math.abs(System.currentTimeMillis() / 1000 - time) > 300) {
                return "时间错误";
            }
            return null;
        } catch (Exception e) {
            return "参数错误";
        }
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
