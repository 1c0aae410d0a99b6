/*
 * Runs VideoStreamProxy sessions against a local backend that serves a 2,000,000-byte random file,
 * opening each session through proxyUrlFor the way the player screen does. setUp writes the file
 * and starts the backend. Every session URL is recorded so that tearDown can cancel it before the
 * backend stops. The /slow/ route throttles the upstream and counts its open connections, so tests
 * can watch a download while it is still running and then confirm that it shut down.
 */
package app.belrivex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravovo.yunvd.utils.ByteRangeUtils;
import com.dravovo.yunvd.utils.StreamSettings;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendStub;

/** The local stream proxy against the backend stand-in's files, as the player screen calls it. */
@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {
    /**
     * File length in bytes, used for the served data, Content-Range checks and progress fractions.
     */
    private static final int SIZE = 2_000_000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] data = new byte[SIZE];
    /**
     * Number of upstream connections currently inside serveSlowly; it is atomic because the
     * backend handles requests on its own threads.
     */
    private final AtomicInteger slowConnections = new AtomicInteger();
    private final List<String> sessions = new ArrayList<>();
    private BackendStub backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        new Random(9).nextBytes(data);
        // Putting "ftyp" at offset 4 gives the file an MP4 header, so magic-byte detection reports
        // video/mp4, as the open request checks.
        System.arraycopy("ftyp".getBytes(StandardCharsets.US_ASCII), 0, data, 4, 4);
        File dir = tmp.newFolder("data");
        new File(dir, "files").mkdir();
        Files.write(new File(dir, "files/clip.bin").toPath(), data);
        // The backend takes its data directory from this property when it starts, and the finally
        // block clears it so the property cannot leak into other tests even if start throws.
        System.setProperty("backend.data", dir.getPath());
        try {
            backend = BackendStub.start(0);
        } finally {
            System.clearProperty("backend.data");
        }
        backend.route("/slow/", this::serveSlowly);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cancelling first stops the proxy's download threads while the backend can still answer
        // them.
        for (String url : sessions) {
            VideoStreamProxy.cancelStream(url);
        }
        backend.stop();
    }

    @Test
    public void playerGetsUpstreamBytesForOpenAndRangedRequests() throws Exception {
        String url = session("/files/clip.bin");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        HttpURLConnection open = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, open.getResponseCode());
        assertEquals("video/mp4", open.getContentType());
        assertArrayEquals(data, readAll(open));

        HttpURLConnection ranged = (HttpURLConnection) new URL(url).openConnection();
        // Range ends are inclusive, so 1500000-1599999 covers 100,000 bytes, matching
        // copyOfRange's exclusive end of 1600000.
        ranged.setRequestProperty("Range", "bytes=1500000-1599999");
        assertEquals(206, ranged.getResponseCode());
        assertEquals("bytes 1500000-1599999/2000000", ranged.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 1500000, 1600000), readAll(ranged));
    }

    @Test
    public void statsReportGrowingSegmentsForTheSeekBar() throws Exception {
        String url = session("/slow/clip.bin");
        // The length is known on the first query, before any part has finished.
        VideoStreamProxy.StreamInfo first = VideoStreamProxy.queryStreamInfo(url);
        assertTrue(first.available);
        assertEquals(SIZE, first.contentLength);
        // Two parts download side by side: [65536, 1114112) and [1114112, 2000000).
        poll(() -> {
            VideoStreamProxy.StreamInfo info = VideoStreamProxy.queryStreamInfo(url);
            return info.segments.size() == 2 && info.bufferedEndByte > first.bufferedEndByte;
        });
        VideoStreamProxy.StreamInfo later = VideoStreamProxy.queryStreamInfo(url);
        assertTrue(later.downloadedBytes > first.downloadedBytes);
        // One chunk segment is expected for each of the two parallel parts.
        assertEquals(2, later.chunkSegments.size());

        List<ByteRangeUtils.Segment> spans = ByteRangeUtils.toRangeList(later.segments, later.contentLength);
        assertEquals(2, spans.size());
        assertEquals(0f, spans.get(0).start, 0f);
        // The first span starts at fraction 0 and ends at the contiguous buffered end divided by
        // 2,000,000.
        assertEquals(later.bufferedEndByte / (float) SIZE, spans.get(0).end, 1e-3f);
        // The second part's start maps to 1114112 / 2000000, about 0.557.
        assertEquals(1114112 / (float) SIZE, spans.get(1).start, 1e-6f);
    }

    @Test
    public void checkStreamReadyWaitsUntilTheSeekTargetIsPresent() {
        // No duration in the header: the proxy assumes 500,000 bytes a second, so 3 s is byte 1,500,000.
        assertTrue(VideoStreamProxy.checkStreamReady(session("/files/clip.bin"), 3.0, 0.5, 0, 5.0));

        String slow = session("/slow/clip.bin");
        long started = System.currentTimeMillis();
        // At 500,000 bytes a second, 3.5 s is byte 1,750,000, which is 635,888 bytes past the
        // second part's start; at the slow route's rate of about 327,680 B/s that needs roughly 2
        // s, so the 0.3 s wait ends with false.
        assertFalse(VideoStreamProxy.checkStreamReady(slow, 3.5, 0.5, 0, 0.3));
        // A lower bound of 250 ms shows the call waited for about its whole timeout instead of
        // returning at once.
        assertTrue(System.currentTimeMillis() - started >= 250);
    }

    @Test
    public void cancelStreamStopsDownloadsAndKeepsTheCacheFileOnlyWhenEnabled() throws Exception {
        String upstream = backend.baseUrl() + "/slow/clip.bin";
        String url = session("/slow/clip.bin");
        // Waits until the proxy has opened at least one upstream connection, so the cancels below
        // hit a download in progress.
        poll(() -> slowConnections.get() > 0);
        // a stale request for the same URL releases only its own share of the session
        VideoStreamProxy.cancelStream(session("/slow/clip.bin"));
        // The first session's share is still held, so the session stays available.
        assertTrue(VideoStreamProxy.queryStreamInfo(url).available);
        long buffered = VideoStreamProxy.queryStreamInfo(url).bufferedEndByte;
        VideoStreamProxy.cancelStream(url);
        // Every upstream connection must close, and the check 300 ms later shows that none was
        // reopened.
        poll(() -> slowConnections.get() == 0);
        Thread.sleep(300);
        assertEquals(0, slowConnections.get());
        assertFalse(VideoStreamProxy.queryStreamInfo(url).available);
        // With file caching still on, the cancelled download's file stays on disk under the
        // upstream URL.
        assertTrue(new File(VideoStreamProxy.getCachedFilePath(upstream)).isFile());

        String again = session("/slow/clip.bin");
        // A new session for the same URL starts from the cached bytes, so its buffered end is
        // never below the earlier one.
        assertTrue(VideoStreamProxy.queryStreamInfo(again).bufferedEndByte >= buffered);
        StreamSettings.setFileCacheEnabled(context, false);
        VideoStreamProxy.cancelStream(again);
        // With caching turned off, the cancel removes the cache file and the lookup returns null.
        assertNull(VideoStreamProxy.getCachedFilePath(upstream));
    }

    @Test
    public void upstreamFailureFailsTheSession() throws Exception {
        // A path the backend has no file for makes opening the session throw.
        assertThrows(RuntimeException.class, () -> session("/files/missing.bin"));
        int closedPort;
        // The socket binds a free port and is closed at once, so nothing is listening there and
        // the proxy's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(RuntimeException.class, () -> VideoStreamProxy.proxyUrlFor(context,
                "http://127.0.0.1:" + closedPort + "/clip.mp4", new HashMap<>(), 2, null, 0, 0));
    }

    private String session(String path) {
        // The URL is recorded so that tearDown cancels this session even when the test fails.
        String url = VideoStreamProxy.proxyUrlFor(context, backend.baseUrl() + path, new HashMap<>(), 2, null, 0, 0);
        sessions.add(url);
        return url;
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void poll(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 5 s of wall time, and fails with "timed out" after that.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** An upstream that sends the clip at about 320 KB/s per connection, counting open ones. */
    private void serveSlowly(HttpExchange ex) {
        slowConnections.incrementAndGet();
        try {
            // The proxy's upstream request has to carry a closed byte range; a different header
            // fails the match.
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(ex.getRequestHeaders().getFirst("Range"));
            assertTrue(m.matches());
            int start = Integer.parseInt(m.group(1));
            // Clamping to SIZE - 1 shortens the reply when the requested end lies past the file.
            int end = Math.min(SIZE - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + SIZE);
            ex.sendResponseHeaders(206, end - start + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // Sending 16,384 bytes every 50 ms gives about 327,680 bytes a second on each
                // connection.
                for (int pos = start; pos <= end; pos += 16384) {
                    // The last chunk is cut to end + 1 - pos so that it never runs past the range.
                    out.write(data, pos, Math.min(16384, end + 1 - pos));
                    // Flushing each chunk lets the proxy see data arrive gradually rather than in
                    // one burst.
                    out.flush();
                    Thread.sleep(50);
                }
            }
        } catch (Exception clientGone) {
            // the proxy closed the connection
        } finally {
            // Decrementing in finally lowers the count both on normal completion and when the
            // proxy drops the connection.
            slowConnections.decrementAndGet();
        }
    }
}
