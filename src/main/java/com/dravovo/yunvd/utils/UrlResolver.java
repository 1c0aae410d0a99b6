/*
 * Follows HTTP redirects by hand to find the final address of a URL, sending the caller's headers
 * on each hop. resolveUrl fixes a 5-second timeout. resolveRedirects skips anything
 * isDirectHttpUrl rejects, then sends GET requests with automatic following off, reads Location
 * and resolves it against the current address. addMiguHeaders separately fills in default Referer
 * and User-Agent values when the URL matches two host substrings.
 */
package com.dravovo.yunvd.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class UrlResolver {

    public static String resolveUrl(String sourceUrl, Map<String, String> headers) {
        return resolveRedirects(sourceUrl, headers, 5000);
    }

    public static String resolveRedirects(String sourceUrl, Map<String, String> headers, int timeoutMs) {
        // Non-http(s) and playlist addresses come back unchanged, and are not trimmed.
        if (!isDirectHttpUrl(sourceUrl)) return sourceUrl;
        String current = sourceUrl.trim();
        // 最多跟随 5 次重定向，出错时返回最后解析到的地址
        for (int i = 0; i < 5; i++) {
            // The loop allows five requests; if the fifth also redirects, its target is returned
            // without being checked.
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(current).openConnection();
                // Automatic following is off so that each Location can be read and the headers
                // reapplied on every hop.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setRequestMethod("GET");
                applyHeaders(connection, headers);
                int code = connection.getResponseCode();
                if (!isRedirect(code)) break;
                String location = connection.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) break;
                // A relative Location such as "/v/a.mp4" is resolved against the current URL's
                // scheme and host.
                current = new URL(new URL(current), location).toString();
            } catch (Exception ignored) {
                break;
            } finally {
                if (connection != null) {
                    // Disconnecting in finally releases the connection on every path, including
                    // break and exceptions.
                    connection.disconnect();
                }
            }
        }
        return current;
    }

    private static void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers == null || connection == null) return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Null keys, null values and empty values are skipped, so an empty string is never
            // sent as a header.
            if (entry.getKey() != null && entry.getValue() != null && entry.getValue().length() > 0) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public static boolean isDirectHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String lower = url.trim();
        if (!lower.regionMatches(true, 0, "http://", 0, 7) && !lower.regionMatches(true, 0, "https://", 0, 8))
            return false;
        int query = lower.indexOf('?');
        if (query >= 0) lower = lower.substring(0, query);
        int fragment = lower.indexOf('#');
        if (fragment >= 0) lower = lower.substring(0, fragment);
        lower = lower.toLowerCase(Locale.US);
        return !lower.endsWith(".m3u8") && !lower.endsWith(".mpd");
    }

    public static void addMiguHeaders(String url, Map<String, String> headers) {
        if (headers == null || TextUtils.isEmpty(url)) return;
        String h = url.toLowerCase(Locale.US);
        if (!h.contains("miguvideo.com") && !h.contains("migu.cn")) return;
        // Referer is added only when neither case variant is present; User-Agent is checked only
        // under that exact key. The map is changed in place, so it must be mutable.
        if (TextUtils.isEmpty(headers.get("Referer")) && TextUtils.isEmpty(headers.get("referer")))
            headers.put("Referer", "https://www.miguvideo.com/");
        if (TextUtils.isEmpty(headers.get("User-Agent")))
            headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) miguvideo_android AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
    }

    private static boolean isRedirect(int code) {
        // Accepts 301, 302, 303, 307 and 308; any other code, including 304, ends the redirect
        // loop.
        return code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307
                || code == 308;
    }
}
