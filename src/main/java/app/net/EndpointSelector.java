/*
 * Chooses the API base URL that the rest of the app reads from the shared static
 * EndpointPrefs.currentEndpoint. bootstrap fills it at once on the caller's thread, from the
 * cached last-good endpoint for a logged-in session or else from the first configured default.
 * startProbeAsync then calls bootstrap, and a worker thread waits up to 20 s for the network and
 * runs selectEndpoint. selectEndpoint sends a GET to each candidate's version URL in order and
 * keeps the first one that returns a non-empty body with status 200–499, saving it as the last
 * good endpoint. The order is reversed for sessions older than 30 days.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.config.EndpointPrefs;
import app.session.SessionStore;

import com.dravovo.yunvd.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class EndpointSelector {

    private static final String TAG = "ApiEndpointSelector";
    /**
     * Equals 2,592,000,000 ms. shouldReverseProbeOrder compares the session's age against it.
     */
    private static final long THIRTY_DAYS_MS = 30L * 24L * 60L * 60L * 1000L;

    // Values below 10^12 are treated as seconds.
    private static long toMillis(long value) {
        if (value <= 0) {
            return 0L;
        }
        // For example, 1,700,000,000 is read as seconds and becomes 1,700,000,000,000. A value of
        // 1,700,000,000,000 is already in milliseconds and is returned unchanged.
        return value < 1_000_000_000_000L ? value * 1000L : value;
    }

    private static List<String> candidateEndpoints(Context context, boolean reverse) {
        // The resolved URLs are copied into a fresh list so the in-place reverse below changes
        // only this list.
        List<String> list = new ArrayList<>(ApiDomainsHelper.resolveUrls(context));
        if (reverse && !list.isEmpty()) {
            Collections.reverse(list);
        }
        return list;
    }

    private static String defaultEndpoint() {
        String[] endpoints = EndpointPrefs.defaultEndpoints;
        // Returns an empty string when no defaults are configured, so callers must accept an empty
        // endpoint.
        if (endpoints != null && endpoints.length > 0) {
            return ApiDomainsHelper.normalizeUrl(endpoints[0]);
        }
        return "";
    }

    /**
     * A logged-in user may keep the cached endpoint. If there is no valid cache, currentEndpoint
     * is left as it was, and bootstrap fills it only if it is empty. A logged-out user is always
     * reset to the default.
     */
    private static void initEndpoint(Context context) {
        PrefsHolder holder = new PrefsHolder(context);
        if (holder.hasSession()) {
            hydrateCachedEndpoint(context);
        } else {
            resetEndpoint();
        }
    }

    public static void bootstrap(Context context) {
        if (context == null) {
            return;
        }
        initEndpoint(context);
        // initEndpoint can leave the field empty, for example when logged in with no usable cache,
        // so the default is applied here.
        if (TextUtils.isEmpty(EndpointPrefs.currentEndpoint)) {
            EndpointPrefs.currentEndpoint = defaultEndpoint();
        }
        Log.d(TAG, "bootstrap endpoint=" + EndpointPrefs.currentEndpoint);
    }

    private static void resetEndpoint() {
        EndpointPrefs.currentEndpoint = defaultEndpoint();
        Log.d(TAG, "reset endpoint to default=" + EndpointPrefs.currentEndpoint);
    }

    /**
     * 8000 ms for the primary and 5000 ms for every other candidate; each value is used for both
     * connect and read.
     */
    private static int probeTimeout(String candidate, String primary) {
        return TextUtils.equals(candidate, primary) ? 8000 : 5000;
    }

    /**
     * Polls network readiness every 500 ms until maxWaitMs runs out. A negative wait counts as 0.
     * With 20000 ms that is about 40 checks. If interrupted, it restores the interrupt flag and
     * returns. On timeout it only logs, and the caller goes on to probe anyway.
     */
    static void waitForInternet(Context context, long maxWaitMs) {
        if (context == null) {
            return;
        }
        if (ToastUtils.isNetworkReady(context)) {
            return;
        }
        long deadline = System.currentTimeMillis() + Math.max(0L, maxWaitMs);
        while (System.currentTimeMillis() < deadline) {
            if (ToastUtils.isNetworkReady(context)) {
                return;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Log.w(TAG, "waitForInternetReady timeout");
    }

    /**
     * Performs blocking network I/O through probeEndpoint, so startProbeAsync calls it from its
     * worker thread. It always sets currentEndpoint and returns the same value.
     */
    public static String selectEndpoint(Context context, boolean reverse) {
        initEndpoint(context);
        List<String> sources = candidateEndpoints(context, reverse);
        Log.d(TAG, "probeOrder reverse=" + reverse + " candidates=" + sources);
        if (sources.isEmpty()) {
            String fb = defaultEndpoint();
            EndpointPrefs.currentEndpoint = fb;
            Log.w(TAG, "no candidates, fallback=" + fb);
            return fb;
        }

        // The primary is the first URL in probe order. For example, candidates [A, B, C] with
        // reverse=true become [C, B, A]. C gets 8000 ms and up to two attempts, while B and A get
        // 5000 ms and one attempt each.
        String primary = sources.get(0);
        String chosen = null;
        for (int i = 0; i < sources.size(); i++) {
            String base = sources.get(i);
            int timeout = probeTimeout(base, primary);
            // Matching is by string equality, so a later duplicate of the primary URL also gets
            // two attempts and the longer timeout.
            boolean isPrimary = TextUtils.equals(base, primary);
            // The primary endpoint gets a second attempt.
            int round = isPrimary ? 2 : 1;
            for (int r = 1; r <= round; r++) {
                Log.d(TAG, "probe attempt=" + r + " timeout=" + timeout + " base=" + base);
                if (probeEndpoint(context, base, timeout) != null) {
                    chosen = base;
                    break;
                }
            }
            if (chosen != null) {
                break;
            }
        }
        // chosen is set only when probeEndpoint returned a non-empty body.
        if (!TextUtils.isEmpty(chosen)) {
            EndpointPrefs.currentEndpoint = chosen;
            EndpointPrefs.saveLastGoodEndpoint(context, chosen);
            Log.d(TAG, "selected=" + chosen);
            return chosen;
        }

        // If nothing answered, the first candidate in probe order is used and still saved as the
        // last good endpoint.
        String fb = sources.get(0);
        EndpointPrefs.currentEndpoint = fb;
        EndpointPrefs.saveLastGoodEndpoint(context, fb);
        Log.w(TAG, "no reachable endpoint, fallback=" + fb);
        return fb;
    }

    /**
     * A cached value is used only if its normalized form is still among the resolved candidates,
     * so an endpoint removed from the configuration is ignored. Otherwise currentEndpoint is not
     * touched.
     */
    private static void hydrateCachedEndpoint(Context context) {
        String cached = EndpointPrefs.getLastGoodEndpoint(context);
        if (TextUtils.isEmpty(cached)) {
            return;
        }
        String normalized = ApiDomainsHelper.normalizeUrl(cached);
        if (ApiDomainsHelper.resolveUrls(context).contains(normalized)) {
            EndpointPrefs.currentEndpoint = normalized;
            Log.d(TAG, "hydrate cached endpoint=" + normalized);
        }
    }

    private static String buildVersionUrl(String baseUrl) {
        try {
            String platform = URLEncoder.encode("AndroidTv", "UTF-8");
            return ApiDomainsHelper.normalizeUrl(baseUrl)
                    + "/api/version/getLastVersion"
                    + "?platform=" + platform;
        } catch (Exception ignored) {
            // This fallback builds the same literal query, because the platform value has no
            // characters that need escaping.
            return ApiDomainsHelper.normalizeUrl(baseUrl)
                    + "/api/version/getLastVersion"
                    + "?platform=AndroidTv";
        }
    }

    /**
     * Tries the three key spellings in order, first as a number and then as a numeric string. A
     * non-positive number falls through to the next key. However, the first key whose string
     * parses ends the search, even if toMillis turns it into 0. Returns 0 when no key gives a
     * value.
     */
    private static long parseCreateTime(JSONObject session) {
        if (session == null) {
            return 0L;
        }
        String[] keys = new String[] { "createtime", "createTime", "create_time" };
        for (String k : keys) {
            long v = session.optLong(k, 0L);
            if (v > 0L) {
                return toMillis(v);
            }
            String s = session.optString(k, "").trim();
            if (!TextUtils.isEmpty(s)) {
                try {
                    return toMillis(Long.parseLong(s));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return 0L;
    }

    /**
     * Returns the response body, or null when the endpoint is treated as unreachable. The whole
     * body is buffered in memory. Any exception, including a bad URL, a timeout or a read failure,
     * also gives null.
     */
    private static String probeEndpoint(Context context, String baseUrl, int timeoutMs) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteArrayOutputStream buf = null;
        try {
            conn = (HttpURLConnection) new URL(buildVersionUrl(baseUrl)).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            // Redirects are not followed, so a 3xx response falls in the accepted range and is
            // judged by its own body.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; YunvdTv/1.0)");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Cache-Control", "no-cache");

            int code = conn.getResponseCode();
            // Codes 1xx and 5xx count as failures. So does -1, which HttpURLConnection returns
            // when the response is not valid HTTP.
            if (code < 200 || code >= 500) {
                Log.w(TAG, "probe failed code=" + code + " base=" + baseUrl);
                return null;
            }

            // A 4xx response still counts as reachable; its body is read from the error stream.
            in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                Log.w(TAG, "probe empty stream base=" + baseUrl);
                return null;
            }
            buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            int len;
            while ((len = in.read(tmp)) != -1) {
                buf.write(tmp, 0, len);
            }
            String body = buf.toString("UTF-8");
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "probe empty body base=" + baseUrl);
                return null;
            } else {
                // Each successful body is passed to ApiDomainsHelper.persistFromVersionResponse
                // before it is returned.
                ApiDomainsHelper.persistFromVersionResponse(context, body);
                Log.d(TAG, "probe ok base=" + baseUrl + " code=" + code);
                return body;
            }
        } catch (Exception e) {
            Log.w(TAG, "probe exception base=" + baseUrl + " err=" + e.getMessage());
            return null;
        } finally {
            // Each resource is closed in its own try block, so a failure closing one still lets
            // the others close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns true only when the user is logged in, the session has a non-blank userNick and a
     * positive create time, and that time is more than 30 days old. Any missing piece or exception
     * gives false, which keeps the normal order.
     */
    public static boolean shouldReverseProbeOrder(Context context) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
            if (!SessionStore.isLoggedIn(sp)) {
                return false;
            }
            JSONObject session = SessionStore.loadSession(sp);
            if (session == null) {
                return false;
            }
            String nick = session.optString("userNick", "").trim();
            if (TextUtils.isEmpty(nick)) {
                return false;
            }
            long createTime = parseCreateTime(session);
            if (createTime <= 0L) {
                return false;
            }
            // For example, a session created 31 days ago has an age of 2,678,400,000 ms, which is
            // more than 2,592,000,000, so the result is true.
            return (System.currentTimeMillis() - createTime) > THIRTY_DAYS_MS;
        } catch (Exception e) {
            Log.w(TAG, "shouldReverseProbeOrder: " + e.getMessage());
            return false;
        }
    }

    public static void startProbeAsync(Context context) {
        if (context == null) {
            return;
        }
        // The application context is used so the worker thread does not hold on to a shorter-lived
        // context.
        final Context appContext = context.getApplicationContext();
        // bootstrap runs synchronously so currentEndpoint can be used right away. The background
        // probe may replace it later.
        bootstrap(appContext);
        final boolean reverse = shouldReverseProbeOrder(appContext);
        Log.d(TAG, "startProbeAsync reverse=" + reverse);
        // Each call starts its own thread named endpoint-probe. Any exception inside is logged and
        // does not propagate.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitForInternet(appContext, 20000L);
                    selectEndpoint(appContext, reverse);
                    Log.d(TAG, "async probe done endpoint=" + EndpointPrefs.currentEndpoint);
                } catch (Exception e) {
                    Log.w(TAG, "async probe failed: " + e.getMessage());
                }
            }
        }, "endpoint-probe");
        t.start();
    }

    /**
     * Reads the same preferences file as shouldReverseProbeOrder, to decide whether a session
     * exists.
     */
    private static final class PrefsHolder {
        private final SharedPreferences prefs;
        PrefsHolder(Context context) {
            this.prefs = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
        }
        boolean hasSession() {
            return SessionStore.isLoggedIn(prefs);
        }
    }
}
