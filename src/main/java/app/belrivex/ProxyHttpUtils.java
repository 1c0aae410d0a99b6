/*
 * Prepares the proxy's HTTP traffic. It filters request headers for an upstream URL, guesses a
 * media type from leading bytes or a file suffix, writes a status line, headers and a body or a
 * file range to a socket, and sizes a byte budget. The public methods delegate unchanged to
 * private helpers. Header filtering relies on the host parsers, the host matcher, the host pattern
 * and the ASCII check. Both writers build the header block the same way and add Content-Length and
 * Connection last. The only shared state is the immutable host pattern.
 */
package app.belrivex;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * HTTP 相关的轻量工具方法，集中管理 header 过滤、MIME 推断、响应写出与范围计算。
 */
public final class ProxyHttpUtils {
    /**
     * Ignores case and is tested with containsMatchIn against the lower-cased request host, so a
     * listed fragment anywhere in the name counts, including inside a subdomain; a hit keeps the
     * caller's User-Agent.
     */
    private static final Regex blockedHostPattern =
            new Regex("alipan|aliyundrive|aliyuncs|drive\\.quark|quark\\.cn|115\\.com|123pan|189\\.cn|ctfile|lanzou", RegexOption.IGNORE_CASE);

    /**
     * Returns a fixed two-entry map of User-Agent and Accept, built by buildDefaultHeaders on each
     * call.
     */
    public static final Map<String, String> defaultHeaders() {
        return buildDefaultHeaders();
    }

    public static final Map<String, String> buildUpstreamHeaders(String url,
            Map<String, String> incoming) {
        return filterHeaders(url, incoming);
    }

    public static final long calculateThrottleBudget(double throttleFactor, long sizeHint) {
        return scaleByteBudget(throttleFactor, sizeHint);
    }

    /**
     * A non-null contentLengthOverride replaces body.length in Content-Length, so the announced
     * length can differ from the bytes written here.
     */
    public static final void writeResponse(Socket socket, int status, String statusText,
            byte[] body, Map<String, String> headers, Long contentLengthOverride, boolean keepAlive)
            throws IOException {
        writeHeadersAndBody(socket, status, statusText, body, headers, contentLengthOverride, keepAlive);
    }

    public static final void writeRangeResponse(Socket socket, RandomAccessFile raf, int status,
            String statusText, long start, long length,
            Map<String, String> headers, boolean keepAlive) throws IOException {
        writeRangeBody(socket, raf, status, statusText, start,
                length, headers, keepAlive);
    }

    /**
     * Returns null when no signature matches, leaving the caller to fall back to a name-based
     * guess such as mimeTypeFor.
     */
    public static final String detectMimeType(byte[] data) {
        return magicMimeType(data);
    }

    /**
     * A non-null path wins over url, and only the lower-cased suffix is tested, so "a.mp4?x=1"
     * ends in "=1" and yields application/octet-stream.
     */
    public static final String mimeTypeFor(String url, String path) {
        return guessMimeType(url, path);
    }

    private static final Map<String, String> buildDefaultHeaders() {
        return MapsKt.mapOf(
                TuplesKt.to("User-Agent", "okhttp/4.12.0")
        ,
                TuplesKt.to("Accept", "*/*")
        );
    }

    /**
     * Copies kept headers in input order with their original key spelling. It drops blank or
     * non-ASCII values, x-source-platform, client-hint and fetch-metadata headers, and the names
     * in skip.
     */
    private static final Map<String, String> filterHeaders(String url, Map<String, String> input) {
        String host = parseHost(url);
        Map<String, String> out = new LinkedHashMap();
        // Tested against the lower-cased key, so the caller's casing does not matter.
        Set<String> skip = SetsKt.setOf( new String[]{ "connection", "cache-control", "pragma", "host", "content-length", "range" }
        );
        for (Map.Entry<String, String> entry : input.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (StringsKt.isBlank(value)) {
                continue;
            }
            String lower = key.toLowerCase(Locale.US);
            if (Intrinsics.areEqual(lower, "x-source-platform")) {
                continue;
            }
            if (!isPlainAscii(value)) {
                continue;
            }
            if (StringsKt.startsWith(lower, "sec-ch-ua", false) || StringsKt.startsWith(lower, "sec-fetch-", false)) {
                continue;
            }
            if (skip.contains(lower)) {
                continue;
            }
            if (Intrinsics.areEqual(lower, "user-agent")) {
                // Matching hosts and VLC user agents keep the original header.
                if (!isBlockedHost(host) && !StringsKt.contains(value, "VLC", true) && !StringsKt.contains(value, "LibVLC", true)) {
                    // For other hosts, a non-VLC agent is replaced under the canonical key, and
                    // continue skips the generic put at the end of the loop.
                    out.put("User-Agent", "okhttp/4.12.0");
                    continue;
                }
            } else if (Intrinsics.areEqual(lower, "origin") || Intrinsics.areEqual(lower, "referer")) {
                // Origin and Referer survive only when their host equals the request host or one
                // is a subdomain of the other. An unparsable request URL gives a null host, which
                // drops both.
                String candidate = parseHostLenient(value);
                if (!hostMatches(host, candidate)) {
                    continue;
                }
            }
            // Keys that differ only in case both survive, because out is keyed by the original
            // spelling.
            out.put(key, value);
        }
        return out;
    }

    private static final boolean isBlockedHost(String host) {
        if (host == null) {
            return false;
        }
        return blockedHostPattern.containsMatchIn(host);
    }

    /**
     * Example: request host cdn.example.com and candidate example.com match through the first
     * endsWith. The leading dot keeps badexample.com from matching example.com.
     */
    private static final boolean hostMatches(String requestHost, String candidate) {
        if (requestHost == null || candidate == null) {
            return false;
        }
        if (Intrinsics.areEqual(requestHost, candidate)) {
            return true;
        }
        return StringsKt.endsWith(requestHost, "." + candidate, false)
                || StringsKt.endsWith(candidate, "." + requestHost, false);
    }

    /**
     * Returns null for URLs without a host, such as relative paths, and for syntax errors, which
     * URI reports by throwing.
     */
    private static final String parseHost(String url) {
        try {
            String hostName = new URI(url).getHost();
            return hostName != null ? hostName.toLowerCase(Locale.US) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static final String parseHostLenient(String value) {
        String text = StringsKt.trim(value).toString();
        if (text.length() == 0) {
            return null;
        }
        if (!StringsKt.startsWith(text, "http", true)) {
            text = "https://" + text;
        }
        try {
            String hostName = new URI(text).getHost();
            return hostName != null ? hostName.toLowerCase(Locale.US) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts tab and the characters from space through tilde. Any other control character, DEL or
     * anything above ASCII rejects the whole value.
     */
    private static final boolean isPlainAscii(String value) {
        for (int i = 0; i < value.length(); i = i + 1) {
            char c = value.charAt(i);
            if (c != '\t' && (c < ' ' || c >= '\u007f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks signatures in a fixed order, and the first match wins. The box tag at bytes 4 to 7 is
     * tried first, then the four-byte Matroska signature, the single-byte test and the three-byte
     * FLV signature.
     */
    private static final String magicMimeType(byte[] data) {
        if (data.length >= 8) {
            // Decodes bytes 4 to 7 as US-ASCII. The length check of 8 keeps this read inside the
            // array.
            var tag = new String(data, 4, 4, Charsets.US_ASCII);
            if (Intrinsics.areEqual(tag,"ftyp")) {
                return "video/mp4";
            }
        }
        if (data.length >= 4 && data[0] == 26 && data[1] == 69 && data[2] == -33 && data[3] == -93) {
            return "video/x-matroska";
        }
        // An empty array skips this test and falls through to the remaining checks, ending in
        // null.
        if (!(data.length == 0) && data[0] == 71) {
            return "video/mp2t";
        }
        if (data.length >= 3 && data[0] == 70 && data[1] == 76 && data[2] == 86) {
            return "video/x-flv";
        }
        return null;
    }

    private static final String guessMimeType(String url, String path) {
        // If both path and url are null, toLowerCase throws NullPointerException.
        String sample = path != null ? path : url;
        String lower = sample.toLowerCase(Locale.US);
        return StringsKt.endsWith(lower, ".mkv", false) ? "video/x-matroska"
                : (StringsKt.endsWith(lower,".mp4", false) || StringsKt.endsWith(lower,".m4v", false)) ? "video/mp4"
                : (StringsKt.endsWith(lower,".webm", false)) ? "video/webm"
                : (StringsKt.endsWith(lower,".mov", false)) ? "video/quicktime"
                : (StringsKt.endsWith(lower,".ts", false)) ? "video/mp2t"
                : (StringsKt.endsWith(lower,".flv", false)) ? "video/x-flv" : "application/octet-stream";
    }

    private static final void writeHeadersAndBody(Socket socket, int status, String statusText,
            byte[] body, Map<String, String> headers, Long forcedContentLength,
            boolean keepAlive) throws IOException {
        OutputStream out = socket.getOutputStream();
        // With a null override the real body length is announced; otherwise the Long is unboxed.
        long contentLength = forcedContentLength != null ? forcedContentLength : body.length;
        String statusLine = "HTTP/1.1 " + status + " " + statusText + "\r\n";
        StringBuilder builder = new StringBuilder();
        builder.append(statusLine);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.append(entry.getKey() + ": " + entry.getValue() + "\r\n");
        }
        builder.append(("Content-Length: " + contentLength + "\r\n"));
        builder.append(keepAlive ? "Connection: keep-alive\r\n" : "Connection: close\r\n");
        // The empty line ends the header block, and everything written after it is the body.
        builder.append( "\r\n");
        String header =  builder.toString();
        byte[] headerBytes = header.getBytes(Charsets.UTF_8);
        out.write(headerBytes);
        // An empty body sends only the header block; an override length is still announced.
        if (!(body.length == 0)) {
            out.write(body);
        }
        out.flush();
    }

    /**
     * Streams length bytes of raf from offset start after a header block built like
     * writeHeadersAndBody's.
     */
    private static final void writeRangeBody(Socket socket, RandomAccessFile raf, int status,
            String statusText, long start, long length, Map<String, String> headers,
            boolean keepAlive) throws IOException {
        OutputStream out = socket.getOutputStream();
        String statusLine = "HTTP/1.1 " + status + " " + statusText + "\r\n";
        StringBuilder builder = new StringBuilder();
        builder.append(statusLine);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.append(entry.getKey() + ": " + entry.getValue() + "\r\n");
        }
        // Content-Length is written before any read, so it stays the requested length even if the
        // loop later stops at end of file.
        builder.append(("Content-Length: " + length + "\r\n"));
        builder.append(keepAlive ? "Connection: keep-alive\r\n" : "Connection: close\r\n");
        builder.append( "\r\n");
        String header = builder.toString();
        byte[] headerBytes = header.getBytes(Charsets.UTF_8);
        out.write(headerBytes);
        // The 262144-byte buffer bounds each read and write.
        byte[] buffer = new byte[262144];
        long remaining = length;
        long pos = start;
        while (remaining > 0) {
            // Example: length 600000 gives chunks of 262144, 262144 and 75712.
            int chunk = (int) Math.min(remaining, (long) buffer.length);
            int read;
            // The file is shared, so seek and read happen under its lock.
            synchronized (raf) {
                // Seeking on every pass is needed because another reader of the shared raf may
                // have moved its file pointer since the last chunk.
                raf.seek(pos);
                read = raf.read(buffer, 0, chunk);
            }
            // read returns -1 at end of file, and a return of 0 is treated the same way, so the
            // loop stops rather than spinning.
            if (read <= 0) {
                break;
            }
            out.write(buffer, 0, read);
            remaining = remaining - read;
            pos = pos + read;
        }
        out.flush();
    }

    /**
     * Returns 0 for a non-positive size and clamps the factor to 0..1. Sizes up to 5050000 scale
     * linearly, e.g. factor 0.5 of 1000000 gives 500000. Larger sizes get 5050000 plus the factor
     * times the rest, e.g. 0.5 of 10050000 gives 5050000 + 2500000 = 7550000, unless the factor is
     * 0, which returns 0.
     */
    private static final long scaleByteBudget(double factor, long sizeHint) {
        if (sizeHint <= 0) {
            return 0L;
        }
        double clamped = RangesKt.coerceIn(factor, 0.0, 1.0);
        long start = 5050000;
        if (sizeHint <= start) {
            return (long) (clamped * ((double) sizeHint));
        }
        if ((clamped <= 0)) {
            return 0L;
        }
        long end = sizeHint;
        double scaled = (end - start) * clamped;
        return (long) scaled + start;
    }
}
