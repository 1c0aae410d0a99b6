/*
 * A Volley HTTP stack that adds client headers and a signature, only for requests to known API
 * hosts. The hosts come from a fixed name, the last working endpoint and the default endpoints in
 * EndpointPrefs. Requests to any other host go out with only the caller's headers. Before sending,
 * every non-image request is tagged with a RequestInfo that holds the redacted final headers.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import app.config.EndpointPrefs;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SignedHurlStack extends HurlStack {

    /**
     * Returns an empty string for null, blank or malformed URLs, so callers only need to test for
     * emptiness.
     */
    private static String extractHost(String url) {
        if (url == null) return "";
        try {
            String trimmed = url.trim();
            if (trimmed.length() == 0) return "";
            URL u = new URL(trimmed);
            return u.getHost();
        } catch (Exception ignored) {
            return "";
        }
    }

    private boolean isTrustedHost(String url, String lastGood) {
        String host = extractHost(url);
        if (host == null || host.length() == 0) return false;

        // The list is rebuilt on every call, so changes to the last good or default endpoints take
        // effect on the next request.
        List<String> allow = new ArrayList<>();
        allow.add("api.service.example");

        String lh = extractHost(lastGood);
        if (lh != null && lh.length() > 0) allow.add(lh);
        String[] defaults = EndpointPrefs.defaultEndpoints;
        if (defaults != null) {
            for (String d : defaults) {
                String dh = extractHost(d);
                if (dh != null && dh.length() > 0) allow.add(dh);
            }
        }

        for (String a : allow) {
            if (host.equalsIgnoreCase(a)) return true;
        }
        return false;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Headers are copied into a new map, so the caller's map is never changed.
        Map<String, String> merged = new HashMap<>();
        if (additionalHeaders != null) merged.putAll(additionalHeaders);

        String rawUrl = request != null ? request.getUrl() : null;
        String lastGood = EndpointPrefs.lastGoodEndpoint;
        if (isTrustedHost(rawUrl, lastGood)) {
            // Headers the caller already supplied win over these defaults, and a missing or empty
            // version or device id is simply not sent.
            if (!merged.containsKey("Version")) {
                String version = DeviceInfo.getAppVersion();
                if (version != null && version.length() > 0) {
                    merged.put("Version", version);
                }
            }

            if (!merged.containsKey("Platform")) {
                merged.put("Platform", "AndroidTv");
            }

            if (!merged.containsKey("DeviceId")) {
                String deviceId = DeviceInfo.getAndroidId();
                if (deviceId != null && deviceId.length() > 0) {
                    merged.put("DeviceId", deviceId);
                }
            }

            // Timestamp and Signature always overwrite any caller-supplied values, so the
            // signature matches the timestamp that is sent.
            String timestamp = String.valueOf(System.currentTimeMillis());

            // Only the path goes into the signature; the query string is never included, and an
            // empty or unparsable path is signed as "/".
            String path = "/";
            try {
                URL u = new URL(rawUrl);
                String p = u.getPath();
                if (p != null && !"".equals(p)) {
                    path = p;
                }
            } catch (Exception ignored) {
            }

            // signature covers the request path followed by the timestamp
            String signContent = path + timestamp;
            // With path "/v1/list" and timestamp "123", the signed text is "/v1/list123", and the
            // HMAC-SHA256 result is sent in hex.
            String signature = HmacSigner.hmacSha256Hex(signContent, "YOUR_SIGNING_KEY");

            merged.put("Timestamp", timestamp);
            merged.put("Signature", signature);
        }

        // The tag holds the final, redacted headers and replaces any tag the request already had.
        // Image URLs are skipped and keep their tag.
        if (request != null && !NetLogger.isImageUrl(rawUrl)) {
            request.setTag(RequestInfo.fromRequestWithHeaders(request, NetLogger.redactHeaders(merged)));
        }
        return super.performRequest(request, merged);
    }
}
