/*
 * Callers init the server once, then get a loopback URL per upstream URL from createProxyUrl. They
 * steer and wait on its download with prefetchForPlayback, pumpPlayback or prepareSeek, read
 * progress from getStats, and pair every createProxyUrl with a releaseSession. Each accepted
 * socket is served on a pool thread that parses requests and answers them from the session file,
 * moving the session's read position so its pump downloads what is being read. The pump and its
 * part downloads write into the session's RandomAccessFile and record merged byte ranges; writers
 * and waiters meet on the session's monitor, while file access is locked on the RandomAccessFile.
 * Closing a session cancels its downloads and either deletes the file or keeps it with its ranges
 * for a later session on the same URL.
 */
package app.belrivex;

import android.content.Context;

import com.dravovo.yunvd.utils.AppLog;
import com.dravovo.yunvd.utils.ByteRangeUtils;
import com.dravovo.yunvd.utils.Md5Encoder;
import com.dravovo.yunvd.utils.StreamSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local stream proxy: a loopback HTTP server with one session per upstream URL. A session
 * fills a file with concurrent range downloads and serves the player's requests from it, running
 * ahead of the player's read position by the read-ahead seconds of StreamSettings. Seconds map to
 * bytes as in ByteRangeUtils, over the duration from the mp4 header or an assumed byte rate.
 */
public final class StreamProxyServer {
    /**
     * Single shared server; ProxySession reaches its pool and appContext through it.
     */
    public static final StreamProxyServer INSTANCE = new StreamProxyServer();

    private static final String TAG = "StreamProxyServer";
    /**
     * Download unit of the pump: each round splits its span into parts of 1 MiB (1048576 bytes),
     * the last one shorter.
     */
    private static final long PART_SIZE = 1L << 20;
    /**
     * Bytes fetched by the session constructor from offset 0 to learn the length, the type and an
     * mp4 duration; they are stored as the first downloaded range.
     */
    private static final int HEAD_SIZE = 65536;
    // Media byte rate assumed when the container does not tell its duration.
    private static final double DEFAULT_BYTES_PER_SEC = 500000.0;
    /**
     * How long handle waits for each missing piece before giving up on the response and dropping
     * the connection.
     */
    private static final long READ_TIMEOUT_MS = 30000L;
    /**
     * One range only; a multi-range header such as bytes=0-9,20-29 does not match and is answered
     * with the whole body and 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * Live sessions keyed by the id that also ends their proxy path /stream/<id>.
     */
    private final Map<String, ProxySession> sessions = new ConcurrentHashMap<>();
    /**
     * Shared by the accept loop, every connection, every pump and every part download; the threads
     * are daemons, so they do not keep the JVM alive.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StreamProxyServer");
        t.setDaemon(true);
        return t;
    });
    /**
     * Null until init succeeds; read and set under this object's monitor in init and
     * createProxyUrl.
     */
    private ServerSocket serverSocket;
    private volatile Context appContext;
    private volatile File cacheDir;

    private StreamProxyServer() {
    }

    /**
     * Each call refreshes the context and cache directory, but the socket and accept loop start
     * only once; after a start failure serverSocket stays null, so createProxyUrl throws until a
     * later init succeeds. Port 0 lets the system pick a free port, and the loopback bind makes
     * the server reachable only from this device.
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        cacheDir = new File(appContext.getCacheDir(), "stream-proxy");
        cacheDir.mkdirs();
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            pool.execute(this::acceptLoop);
        } catch (IOException e) {
            AppLog.warn(TAG, "server start failed: " + e.getMessage());
        }
    }

    public synchronized String createProxyUrl(String url, Map<String, String> headers, int chunkCount, String mimeHint,
            double startSeconds, double resumeThresholdSecs) throws IOException {
        if (serverSocket == null) {
            throw new IOException("proxy server not running");
        }
        // The same URL gives the same id, so repeat calls share one session and later calls'
        // headers, chunkCount and mimeHint are not applied.
        String id = Md5Encoder.encode(url);
        ProxySession session = sessions.get(id);
        if (session == null) {
            // The constructor makes its blocking upstream request here while the server's monitor
            // is held, so concurrent createProxyUrl and releaseSession calls wait for it; an
            // upstream failure throws before the session is stored.
            session = new ProxySession(id, url, headers, Math.max(1, chunkCount), mimeHint,
                    new File(cacheDir, id + ".part"), StreamSettings.isFileCacheEnabled(appContext));
            sessions.put(id, session);
            pool.execute(session::pump);
        }
        // Counted against releaseSession calls; users is only changed inside this object's
        // synchronized methods.
        session.users++;
        // The last caller's value applies to the whole session.
        session.minAheadSec = resumeThresholdSecs;
        // Points the pump at the start position at once, so downloading begins there before the
        // player's first request.
        session.moveTo(session.byteAt(startSeconds));
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/stream/" + id;
    }

    public Map<String, Object> getStats(String streamUrl) {
        Map<String, Object> stats = new HashMap<>();
        ProxySession s = find(streamUrl);
        stats.put("available", s != null);
        if (s == null) {
            return stats;
        }
        List<Map<String, Object>> segments = new ArrayList<>();
        long bufferedEnd;
        // Ranges is guarded by the session monitor, so it is copied while holding it; bufferedEnd
        // is the end of the downloaded run holding the read position, or the read position itself
        // when that byte is missing.
        synchronized (s) {
            for (Map.Entry<Long, Long> e : s.ranges.entrySet()) {
                segments.add(segment(e.getKey(), e.getValue()));
            }
            bufferedEnd = s.coveredEnd(s.readPos);
        }
        List<Map<String, Object>> chunks = new ArrayList<>();
        // activeParts is a concurrent set read without the lock; each array is {start, next byte
        // to write}, so chunk ends can grow while the map is built.
        for (long[] part : s.activeParts) {
            chunks.add(segment(part[0], part[1]));
        }
        stats.put("contentLength", s.contentLength);
        stats.put("bufferedEndByte", bufferedEnd);
        stats.put("downloadedBytesTotal", s.downloaded.get());
        stats.put("downloadBytesPerSec", s.speed());
        stats.put("segments", segments);
        stats.put("chunkSegments", chunks);
        return stats;
    }

    public boolean prepareSeek(String streamUrl, double seekSeconds, double aheadSecs,
            double resumeSecs, double waitSecs) {
        // Returns false without waiting when no live session matches the URL or its length is
        // zero.
        return bufferAhead(streamUrl, seekSeconds, aheadSecs, waitSecs);
    }

    /** A session shared by several requests for one URL closes when the last of them is released. */
    public synchronized void releaseSession(String streamUrl) {
        ProxySession s = find(streamUrl);
        // The count drops on every call; at zero the session leaves the map and is closed, keeping
        // its file only if the file cache is enabled at this moment.
        if (s != null && --s.users <= 0) {
            sessions.remove(s.id, s);
            s.close(StreamSettings.isFileCacheEnabled(appContext));
        }
    }

    public String getCachedFilePath(String url) {
        ProxySession s = find(url);
        if (s != null) {
            return s.file.getPath();
        }
        // With no live session, a file kept by an earlier close under the same id is returned if
        // it still exists; null before init.
        File kept = cacheDir != null ? new File(cacheDir, Md5Encoder.encode(url) + ".part") : null;
        return kept != null && kept.isFile() ? kept.getPath() : null;
    }

    public void prefetchForPlayback(String url, double startSeconds, double resumeThresholdSecs,
            double initialHoldSeconds) {
        bufferAhead(url, startSeconds, resumeThresholdSecs, initialHoldSeconds);
    }

    /** Stays within the facade's 5 s (start) / 15 s wait. */
    public boolean pumpPlayback(String streamUrl, double startSeconds, double resumeChecks,
            double initialWaitSecs, boolean isStart) {
        // Example: initialWaitSecs 10 with isStart gives a 4 s wait, and 3 without isStart stays 3
        // s.
        return bufferAhead(streamUrl, startSeconds, resumeChecks,
                Math.min(initialWaitSecs, isStart ? 4.0 : 14.0));
    }

    /** Moves downloading to fromSec and waits until aheadSecs from there are present. */
    private boolean bufferAhead(String url, double fromSec, double aheadSecs, double waitSecs) {
        ProxySession s = find(url);
        if (s == null || s.contentLength <= 0) {
            return false;
        }
        // Clamped so a time past the end still names the last byte; end is at least one byte past
        // start and at most contentLength, so the wait always covers a non-empty span. Example:
        // contentLength 1000 and times mapping to bytes 400 and 1200 give start 400 and end 1000.
        long start = Math.min(s.byteAt(fromSec), s.contentLength - 1);
        long end = Math.min(s.contentLength, Math.max(start + 1, s.byteAt(fromSec + Math.max(0, aheadSecs))));
        // Moving first lets the pump start on this span while this thread waits; waitSecs becomes
        // milliseconds, and a negative value means no wait.
        s.moveTo(start);
        try {
            return s.awaitCovered(start, end, (long) (Math.max(0, waitSecs) * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** A proxy URL or the upstream URL of a live session. */
    private ProxySession find(String url) {
        if (url == null) {
            return null;
        }
        // A proxy URL ends in /stream/<id>, and the 8 characters of that marker are skipped to get
        // the id; any other string, or an id that is not live, falls back to the id of the string
        // taken as an upstream URL.
        int i = url.lastIndexOf("/stream/");
        ProxySession s = i >= 0 ? sessions.get(url.substring(i + 8)) : null;
        return s != null ? s : sessions.get(Md5Encoder.encode(url));
    }

    private static Map<String, Object> segment(long start, long end) {
        Map<String, Object> map = new HashMap<>();
        map.put("startByte", start);
        map.put("endByte", end);
        return map;
    }

    /**
     * Ends when accept throws, such as after the server socket is closed; each connection gets its
     * own pool thread.
     */
    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                AppLog.warn(TAG, "accept failed: " + e.getMessage());
                return;
            }
        }
    }

    /**
     * Serves requests one after another on one connection until the peer sends an empty or missing
     * request line or a Connection: close header; any exception just ends the connection.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            boolean keepAlive = true;
            while (keepAlive) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> request = new HashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        // Header names are lower-cased so lookups such as range and connection
                        // ignore case; a repeated header keeps its last value.
                        request.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                keepAlive = !"close".equalsIgnoreCase(request.get("connection"));
                handle(s, requestLine.split(" "), request, keepAlive);
            }
        } catch (Exception e) {
            // the player closed the connection, or the session ended while it waited for bytes
        }
    }

    /**
     * Reads byte by byte so nothing past the line is consumed and the next request stays in the
     * stream; CR is dropped and each byte becomes one char. At end of stream a partial line is
     * returned, and an empty one gives null.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void handle(Socket socket, String[] request, Map<String, String> requestHeaders,
            boolean keepAlive) throws IOException, InterruptedException {
        String path = request.length > 1 ? request[1] : "";
        // Only the exact id after /stream/ is matched; a query string or any other path gets 404.
        ProxySession s = path.startsWith("/stream/") ? sessions.get(path.substring(8)) : null;
        Map<String, String> headers = new LinkedHashMap<>();
        if (s == null) {
            headers.put("Content-Type", "text/plain");
            ProxyHttpUtils.writeResponse(socket, HttpURLConnection.HTTP_NOT_FOUND, "Not Found",
                    "no such session".getBytes(StandardCharsets.US_ASCII), headers, null, keepAlive);
            return;
        }
        long length = s.contentLength;
        long start = 0;
        long end = length - 1;
        String range = requestHeaders.get("range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        // bytes=- has both numbers empty and is treated as no range, giving the whole body with
        // 200.
        boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            if (m.group(1).isEmpty()) {
                // Suffix form: bytes=-500 on a 1000-byte body gives start 500, end 999; a suffix
                // longer than the body starts at 0.
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    // An end past the body is cut to the last byte: bytes=100-5000 on 1000 bytes
                    // gives 100-999.
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            // With an empty body end is -1, so every ranged request for it lands here.
            if (start >= length || start > end) {
                headers.put("Content-Range", "bytes */" + length);
                ProxyHttpUtils.writeResponse(socket, 416, "Range Not Satisfiable", new byte[0], headers, null, keepAlive);
                return;
            }
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        headers.put("Content-Type", s.mimeType);
        headers.put("Accept-Ranges", "bytes");
        int status = partial ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK;
        String statusText = partial ? "Partial Content" : "OK";
        // Example: start 100 and end 999 give 900 bytes, sent as the response length.
        long count = end - start + 1;
        if ("HEAD".equals(request[0])) {
            ProxyHttpUtils.writeResponse(socket, status, statusText, new byte[0], headers, count, keepAlive);
            return;
        }
        // Every GET moves the read position to where it starts, so the pump downloads from what
        // the player reads, including after a seek.
        s.moveTo(start);
        // coveredEnd past end means the whole span lies in one downloaded run and can be copied
        // from the file in one go.
        if (s.coveredEnd(start) > end) {
            ProxyHttpUtils.writeRangeResponse(socket, s.raf, status, statusText, start, count, headers, keepAlive);
            return;
        }
        // Not all there yet: send the head now and each piece once the downloads bring it.
        ProxyHttpUtils.writeResponse(socket, status, statusText, new byte[0], headers, count, keepAlive);
        OutputStream out = socket.getOutputStream();
        byte[] buffer = new byte[262144];
        for (long pos = start; pos <= end; ) {
            // The read position follows the response so the pump keeps ahead of what is being
            // sent.
            s.moveTo(pos);
            // Waits up to READ_TIMEOUT_MS for the byte at pos and takes the downloaded run from
            // there, cut at end + 1; if nothing came, the IOException ends the connection in
            // serve, since the length was already promised.
            long available = Math.min(s.awaitBytes(pos, READ_TIMEOUT_MS), end + 1);
            if (available <= pos) {
                throw new IOException("no data at " + pos);
            }
            int n = (int) Math.min(buffer.length, available - pos);
            // Locked on raf because seek and read share the file pointer with the writers in
            // write.
            synchronized (s.raf) {
                s.raf.seek(pos);
                s.raf.readFully(buffer, 0, n);
            }
            out.write(buffer, 0, n);
            pos += n;
        }
        out.flush();
    }

    /** Duration in seconds from an mp4 movie header among the first bytes, or 0. */
    private static double mp4DurationSec(byte[] head, int n) {
        // Scans for the mvhd box type; 36 bytes past its start covers the farthest field read, the
        // 8-byte version 1 duration at offset 28.
        for (int i = 0; i + 36 <= n; i++) {
            if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                ByteBuffer b = ByteBuffer.wrap(head, 0, n);
                // The byte after the type is the version: version 0 has 4-byte times, so timescale
                // sits at 16 and duration at 20, while version 1 has 8-byte times, so they sit at
                // 24 and 28. Example: timescale 1000 and duration 90000 give 90 s.
                boolean v1 = head[i + 4] == 1;
                // Masking reads the 4-byte fields as unsigned; a zero scale or duration gives 0,
                // so the caller falls back to the assumed byte rate.
                long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long duration = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                return scale > 0 && duration > 0 ? (double) duration / scale : 0;
            }
        }
        return 0;
    }

    /**
     * One upstream URL: the session file, the downloaded byte ranges (start to exclusive end,
     * merged) and the download pump that follows the player's read position.
     */
    public static class ProxySession {
        final String id;
        final String url;
        final Map<String, String> headers;
        final int chunkCount;
        final File file;
        final RandomAccessFile raf;
        final long contentLength;
        final String mimeType;
        final double durationSec;
        /**
         * Downloaded runs as start to exclusive end, never overlapping or touching; guarded by
         * this session's monitor.
         */
        final TreeMap<Long, Long> ranges = new TreeMap<>();
        /**
         * Parts now downloading, each {start, next byte to write}; read by getStats.
         */
        final Set<long[]> activeParts = Collections.newSetFromMap(new ConcurrentHashMap<>());
        /**
         * Open upstream connections, so close can disconnect them and break blocked reads.
         */
        final Set<HttpURLConnection> connections = Collections.newSetFromMap(new ConcurrentHashMap<>());
        /**
         * Bytes written so far, including the head; feeds speed and the stats total.
         */
        final AtomicLong downloaded = new AtomicLong();
        /**
         * The byte the player reads next; the pump downloads from the end of the run holding it.
         */
        volatile long readPos;
        volatile double minAheadSec;
        volatile boolean cancelled;
        /**
         * Number of createProxyUrl calls not yet released; changed only under the server's
         * monitor.
         */
        int users;
        /**
         * rateBytes and rateTime mark the last speed sample; used only inside synchronized speed.
         */
        private long rateBytes;
        private long rateTime = System.currentTimeMillis();
        private double rate;

        ProxySession(String id, String url, Map<String, String> headers, int chunkCount,
                String mimeHint, File file, boolean reuseCache) throws IOException {
            this.id = id;
            this.url = url;
            this.headers = headers;
            this.chunkCount = chunkCount;
            this.file = file;
            HttpURLConnection c = open(headers, 0, HEAD_SIZE);
            byte[] head = new byte[HEAD_SIZE];
            int n = 0;
            try (InputStream in = c.getInputStream()) {
                String contentRange = c.getHeaderField("Content-Range");
                // A 206 gives the total after the slash of Content-Range, such as 1000 from bytes
                // 0-65535/1000; a 200 gives Content-Length, which is -1 when absent. A total such
                // as * fails to parse and is reported as an unknown length.
                this.contentLength = contentRange != null
                        ? Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim())
                        : c.getContentLengthLong();
                // Reads until the head buffer is full or the stream ends, so a body shorter than
                // HEAD_SIZE leaves n at its length.
                for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                    n += r;
                }
            } catch (NumberFormatException e) {
                throw new IOException("upstream length unknown");
            } finally {
                // The head connection is released even on failure, so it does not stay in
                // connections.
                release(c);
            }
            if (contentLength < 0) {
                throw new IOException("upstream length unknown");
            }
            // A given hint wins; otherwise the type is detected from the bytes read, and failing
            // that taken from the URL path.
            String type = mimeHint != null ? mimeHint : ProxyHttpUtils.detectMimeType(Arrays.copyOf(head, n));
            this.mimeType = type != null ? type : ProxyHttpUtils.mimeTypeFor(url, URI.create(url).getPath());
            double duration = mp4DurationSec(head, n);
            // The floor of 1 s keeps byteAt from dividing by zero; example: 50,000,000 bytes with
            // no mvhd give 100 s.
            this.durationSec = duration > 0 ? duration : Math.max(1, contentLength / DEFAULT_BYTES_PER_SEC);
            this.raf = new RandomAccessFile(file, "rw");
            // Cached ranges are used only when the file still has the upstream length and its
            // ranges file parses; otherwise partly loaded ranges are dropped and the file is
            // truncated and regrown to contentLength, so nothing counts as downloaded except what
            // is written from now on.
            if (!(reuseCache && file.length() == contentLength && loadRanges())) {
                ranges.clear();
                raf.setLength(0);
                raf.setLength(contentLength);
            }
            // The head is written after the reset, so bytes from 0 are always recorded as
            // downloaded.
            write(0, head, n);
            downloaded.addAndGet(n);
        }

        /** Reads the ranges kept with a cached file; false when there are none or they are unreadable. */
        private boolean loadRanges() {
            // Each line is start-end as close writes it; a missing file or bad line makes this
            // false, leaving the lines read before it in ranges for the constructor to clear.
            try (BufferedReader reader = new BufferedReader(new FileReader(rangesFile()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] p = line.split("-");
                    addRange(Long.parseLong(p[0]), Long.parseLong(p[1]));
                }
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        /**
         * Fetches [startByte, endByte) into the session file, adding to byteCounter as bytes come;
         * reports the range done ({start, end}) or the failure on queue and always counts down.
         */
        static void runBootstrapPart(ProxySession s, long startByte, long endByte, Map headers,
                AtomicLong byteCounter, ConcurrentLinkedQueue queue, CountDownLatch doneLatch) {
            // part[1] advances as bytes are written, giving both the next write position and the
            // progress getStats shows.
            long[] part = {startByte, startByte};
            s.activeParts.add(part);
            HttpURLConnection c = null;
            try {
                c = s.open(headers, startByte, endByte);
                try (InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[65536];
                    // Cancellation stops the loop between reads, and the partial span is then
                    // reported as done.
                    while (part[1] < endByte && !s.cancelled) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, endByte - part[1]));
                        if (n < 0) {
                            // An upstream that ends early fails the part, but the bytes already
                            // written stay recorded in ranges.
                            throw new IOException("upstream ended at " + part[1]);
                        }
                        s.write(part[1], buffer, n);
                        part[1] += n;
                        byteCounter.addAndGet(n);
                    }
                }
                // The reported span is for the caller only; write has already recorded each piece
                // in ranges.
                queue.add(new long[] {startByte, part[1]});
            } catch (Exception e) {
                queue.add(e);
            } finally {
                // The finally block always removes the part and counts the latch down, so a
                // waiting pump returns even when the part fails.
                if (c != null) {
                    s.release(c);
                }
                s.activeParts.remove(part);
                doneLatch.countDown();
            }
        }

        private HttpURLConnection open(Map<String, String> incoming, long start, long end) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            // Defaults first, then headers built from the caller's map override them; Range is set
            // last so no caller header replaces it.
            Map<String, String> out = new LinkedHashMap<>(ProxyHttpUtils.defaultHeaders());
            out.putAll(ProxyHttpUtils.buildUpstreamHeaders(url, incoming));
            for (Map.Entry<String, String> h : out.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            // HTTP ranges are inclusive: the span [0, 65536) is sent as bytes=0-65535.
            c.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
            // Added before the status is awaited, so close can disconnect a connection still
            // waiting for its response.
            connections.add(c);
            try {
                int code = c.getResponseCode();
                // A 200 is accepted only from offset 0, where a full body still starts at the
                // requested byte; any other status, including 200 for a later start, fails the
                // request.
                if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
                    throw new IOException("upstream HTTP " + code + " for " + url);
                }
            } catch (IOException e) {
                release(c);
                throw e;
            }
            return c;
        }

        private void release(HttpURLConnection c) {
            connections.remove(c);
            c.disconnect();
        }

        /** Downloads rounds of up to chunkCount parts from the read position to the read-ahead limit. */
        void pump() {
            try {
                while (!cancelled) {
                    long from;
                    long to;
                    synchronized (this) {
                        long pos = readPos;
                        // The span runs from the read position to the read-ahead limit, but always
                        // at least one part past the read position and never past the end.
                        // Example: pos 0, aheadLimit 3 MiB and length 10 MiB give a limit of 3
                        // MiB.
                        long limit = Math.min(contentLength, Math.max(pos + PART_SIZE, aheadLimit(pos)));
                        // Starts where the downloaded run holding the read position ends, so bytes
                        // already present are not fetched again.
                        from = coveredEnd(pos);
                        if (from >= limit) {
                            // Nothing to fetch: sleeps until moveTo, a write or close notifies, or
                            // 250 ms pass, then looks again.
                            wait(250);
                            continue;
                        }
                        // The round stops at the limit, at the next downloaded run, and after
                        // chunkCount parts. Example: from 65536, no later run, limit 10 MiB and
                        // chunkCount 3 give to = 65536 + 3 MiB.
                        to = Math.min(Math.min(limit, nextStart(from)), from + chunkCount * PART_SIZE);
                    }
                    // Rounds up: a span of 2.5 MiB gives 3 parts, the last of 0.5 MiB.
                    int parts = (int) ((to - from + PART_SIZE - 1) / PART_SIZE);
                    CountDownLatch latch = new CountDownLatch(parts);
                    ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();
                    for (int i = 0; i < parts; i++) {
                        long a = from + i * PART_SIZE;
                        INSTANCE.pool.execute(new DownloadTask(this, a, Math.min(to, a + PART_SIZE),
                                headers, downloaded, queue, latch));
                    }
                    // Every part of the round finishes before the next round, so a moveTo during a
                    // round takes effect at the next one.
                    latch.await();
                    // Only the first failure is logged, then the pump pauses about 1 s before
                    // recomputing; bytes from parts that succeeded are kept.
                    for (Object result : queue) {
                        if (result instanceof Exception && !cancelled) {
                            AppLog.warn(TAG, "download failed: " + ((Exception) result).getMessage());
                            synchronized (this) {
                                wait(1000);
                            }
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** The byte the read-ahead may reach: aheadSec past pos, through calculateThrottleBudget. */
        private long aheadLimit(long pos) {
            // The larger of the configured read-ahead and the session's minimum is used.
            double ahead = Math.max(StreamSettings.getAheadSec(INSTANCE.appContext), minAheadSec);
            // Adds the read-ahead as a fraction of the duration to the progress of pos: 30 s ahead
            // of a 120 s stream adds 0.25.
            double progress = ByteRangeUtils.byteToProgress(pos, contentLength) + ahead / durationSec;
            return ProxyHttpUtils.calculateThrottleBudget(progress, contentLength);
        }

        long byteAt(double seconds) {
            // Seconds become a fraction of durationSec before ByteRangeUtils maps it to a byte: 30
            // s of 120 s passes 0.25.
            return ByteRangeUtils.progressToByte(seconds / durationSec, contentLength);
        }

        void write(long pos, byte[] buffer, int n) throws IOException {
            // The file lock and the session lock are taken one after the other, never nested, so
            // handle and the waiters can each take one alone.
            synchronized (raf) {
                raf.seek(pos);
                raf.write(buffer, 0, n);
            }
            synchronized (this) {
                addRange(pos, pos + n);
                // Wakes handle's awaitBytes, bufferAhead's awaitCovered and an idle pump.
                notifyAll();
            }
        }

        private void addRange(long start, long end) {
            if (end <= start) {
                return;
            }
            // Merges with a run that reaches start, including one ending exactly there, then
            // swallows every run starting within the new end. Example: {0→100, 200→300} plus 90 to
            // 210 becomes {0→300}.
            Map.Entry<Long, Long> before = ranges.floorEntry(start);
            if (before != null && before.getValue() >= start) {
                start = before.getKey();
                end = Math.max(end, before.getValue());
            }
            for (Map.Entry<Long, Long> next = ranges.ceilingEntry(start); next != null && next.getKey() <= end;
                    next = ranges.ceilingEntry(start)) {
                end = Math.max(end, next.getValue());
                ranges.remove(next.getKey());
            }
            ranges.put(start, end);
        }

        /** End of the downloaded range holding pos, or pos when it is missing. */
        synchronized long coveredEnd(long pos) {
            Map.Entry<Long, Long> e = ranges.floorEntry(pos);
            // A run ending exactly at pos does not hold it: with {0→300}, pos 100 gives 300, and
            // pos 300 gives 300 back as missing.
            return e != null && e.getValue() > pos ? e.getValue() : pos;
        }

        private long nextStart(long pos) {
            // Strictly after pos; contentLength when no run follows, so the pump may fill to the
            // end.
            Long next = ranges.higherKey(pos);
            return next != null ? next : contentLength;
        }

        synchronized void moveTo(long pos) {
            // Notifying wakes an idle pump at once so it turns to the new position.
            readPos = pos;
            notifyAll();
        }

        synchronized long awaitBytes(long pos, long timeoutMs) throws InterruptedException {
            // Returns as soon as the byte at pos is present; on timeout or close the result is not
            // past pos, and the caller must check.
            long deadline = System.currentTimeMillis() + timeoutMs;
            long end;
            while ((end = coveredEnd(pos)) <= pos && !cancelled && System.currentTimeMillis() < deadline) {
                // At least 1 ms, because wait(0) would wait with no time limit.
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            return end;
        }

        synchronized boolean awaitCovered(long start, long end, long timeoutMs) throws InterruptedException {
            long deadline = System.currentTimeMillis() + timeoutMs;
            // True only when one downloaded run covers the whole of [start, end).
            while (coveredEnd(start) < end && !cancelled && System.currentTimeMillis() < deadline) {
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            return coveredEnd(start) >= end;
        }

        synchronized double speed() {
            long now = System.currentTimeMillis();
            // Recomputed at most once a second over the time since the last sample; otherwise the
            // last value is returned. Example: 2,000,000 bytes in 1600 ms give 1,250,000 bytes per
            // second.
            if (now - rateTime >= 1000) {
                long total = downloaded.get();
                rate = (total - rateBytes) * 1000.0 / (now - rateTime);
                rateBytes = total;
                rateTime = now;
            }
            return rate;
        }

        private File rangesFile() {
            return new File(file.getPath() + ".ranges");
        }

        /** Stops the downloads; the sparse file cache keeps the file and its ranges, else both go. */
        void close(boolean keepFile) {
            synchronized (this) {
                // Set under the lock with notifyAll so the pump and every waiting request wake and
                // see the cancel.
                cancelled = true;
                notifyAll();
            }
            for (HttpURLConnection c : connections) {
                // Disconnecting breaks downloads blocked on reads, which then fail and end their
                // parts.
                c.disconnect();
            }
            try {
                raf.close();
            } catch (IOException ignored) {
                // already closed
            }
            if (!keepFile) {
                file.delete();
                rangesFile().delete();
                return;
            }
            // Ranges are saved one per line as start-end, the format loadRanges reads; the lock
            // keeps writes from changing them meanwhile.
            try (FileWriter writer = new FileWriter(rangesFile())) {
                synchronized (this) {
                    for (Map.Entry<Long, Long> e : ranges.entrySet()) {
                        writer.write(e.getKey() + "-" + e.getValue() + "\n");
                    }
                }
            } catch (IOException e) {
                AppLog.warn(TAG, "cache ranges not saved: " + e.getMessage());
            }
        }
    }
}
