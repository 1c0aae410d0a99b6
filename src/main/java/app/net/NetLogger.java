/*
 * Writes one single-line log entry per Volley request from a RequestInfo: debug for responses and
 * error for failures. Both paths skip a null info and image URLs, measure the elapsed time from
 * info.timestamp, and share formatLog for the layout. redactHeaders and methodName are helpers for
 * building a RequestInfo with masked secrets and a readable method.
 */
package app.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class NetLogger {

    public static void logResponse(RequestInfo info, NetworkResponse resp, String body) {
        if (!shouldLog(info)) return;
        int statusCode = (resp != null) ? resp.statusCode : -1;
        // The elapsed time is clamped at 0 in case the clock moves backwards. info is already
        // known to be non-null from shouldLog.
        long costMs = (info != null) ? Math.max(0L, System.currentTimeMillis() - info.timestamp) : -1L;
        Log.d("Net", formatLog(info, statusCode, costMs, body, null));
    }

    /**
     * Lengths are capped at 4000 characters for the request body, 500 for the error and 8000 for
     * the response body. Line breaks are flattened so each entry stays on one log line.
     */
    private static String formatLog(RequestInfo info, int statusCode, long costMs, String body, String err) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(info.method).append(' ').append(sanitizeLine(info.url))
                .append(" | ")
                .append(costMs).append("ms")
                .append(" | status=").append(statusCode)
                .append(" | reqHeaders=").append(mapToString(info.headers))
                .append(" | reqBody=").append(truncate(info.body, 4000));
        if (!TextUtils.isEmpty(err)) {
            sb.append(" | error=").append(truncate(err, 500));
        }
        sb.append(" | respBody=").append(truncate(body, 8000));
        return sb.toString();
    }

    static boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        // This is a substring match anywhere in the URL, so a query parameter containing ".png"
        // also counts as an image.
        return lower.contains(".jpg")
                || lower.contains(".jpeg")
                || lower.contains(".png")
                || lower.contains(".webp")
                || lower.contains(".gif")
                || lower.contains(".bmp")
                || lower.contains(".ico");
    }

    private static String sanitizeLine(String s) {
        return (s == null) ? "" : s.replace('\n', ' ').replace('\r', ' ');
    }

    private static String truncate(String s, int max) {
        if (s == null) {
            return "null";
        }
        String one = s.replace('\n', ' ').replace('\r', ' ').trim();
        if (one.length() <= max) {
            return one;
        }
        // For example, a 4010-character body with max 4000 becomes its first 4000 characters
        // followed by "...(+10)".
        return one.substring(0, max) + "...(+" + (one.length() - max) + ")";
    }

    private static boolean shouldLog(RequestInfo info) {
        if (info == null) {
            return false;
        }
        return !isImageUrl(info.url);
    }

    public static void logError(RequestInfo info, VolleyError err) {
        if (!shouldLog(info)) return;
        int statusCode = (err != null && err.networkResponse != null) ? err.networkResponse.statusCode : -1;
        String body = null;
        if (err != null && err.networkResponse != null && err.networkResponse.data != null) {
            // The error body is decoded as UTF-8 whatever charset the response declares.
            body = new String(err.networkResponse.data, StandardCharsets.UTF_8);
        }
        String errMsg = (err == null) ? "unknown"
                : err.getClass().getSimpleName() + (TextUtils.isEmpty(err.getMessage()) ? "" : (":" + err.getMessage()));
        long costMs = (info != null) ? Math.max(0L, System.currentTimeMillis() - info.timestamp) : -1L;
        Log.e("Net", formatLog(info, statusCode, costMs, body, errMsg));
    }

    private static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty()) return "{}";
        return map.toString();
    }

    static String methodName(int method) {
        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            // Codes other than these four are logged as their number.
            default: return String.valueOf(method);
        }
    }

    /**
     * Returns a new map and does not modify src. Authorization and Signature values become "***".
     * DeviceId keeps only its last four characters, so "abcdef12" becomes "***ef12", and values of
     * four characters or fewer are masked fully. Keys match without regard to case but keep their
     * original spelling. Null keys are dropped.
     */
    static Map<String, String> redactHeaders(Map<String, String> src) {
        Map<String, String> out = new HashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, String> e : src.entrySet()) {
            if (e == null) continue;
            String k = e.getKey();
            String v = e.getValue();
            if (k == null) continue;
            if ("Authorization".equalsIgnoreCase(k) || "Signature".equalsIgnoreCase(k)) {
                out.put(k, "***");
            } else if ("DeviceId".equalsIgnoreCase(k)) {
                out.put(k, (v != null && v.length() > 4) ? ("***" + v.substring(v.length() - 4)) : "***");
            } else {
                out.put(k, v);
            }
        }
        return out;
    }
}
