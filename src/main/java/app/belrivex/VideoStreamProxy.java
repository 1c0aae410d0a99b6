/*
 * Exposes static entry points into StreamProxyServer.INSTANCE for creating, preparing, probing,
 * querying and releasing proxied streams. Most calls go to one shared worker thread while the
 * caller blocks on the Future, some with a timeout. Worker failures are unwrapped so that a
 * RuntimeException reaches the caller unchanged and a checked exception arrives wrapped.
 * queryStreamInfo, cancelStream and initProxy call the server directly on the caller's thread, and
 * prefetchStream queues work without waiting. With a single worker, a slow task delays every task
 * queued behind it.
 */
package app.belrivex;

import android.content.Context;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class VideoStreamProxy {

    /**
     * A single worker thread serializes calls into StreamProxyServer.
     * The thread is a daemon, so it does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(
            VideoStreamProxy::newWorkerThread);

    /**
     * Serves as the executor's ThreadFactory; the fixed name identifies the worker in thread
     * dumps.
     */
    private static Thread newWorkerThread(Runnable r) {
        Thread t = new Thread(r, "VideoStreamProxy-worker");
        t.setDaemon(true);
        return t;
    }

    /**
     * Filled by queryStreamInfo. When available is false, every other field keeps its default of
     * 0, 0.0 or null.
     */
    public static final class StreamInfo {
        public boolean available;
        public long bufferedEndByte;
        public long contentLength;
        public long downloadedBytes;
        public double downloadBytesPerSec;
        public List<Map<String, Object>> segments;
        public List<Map<String, Object>> chunkSegments;
    }

    /**
     * Runs initProxy on the caller's thread, then builds the URL on the worker and waits for it
     * with no timeout.
     */
    public static String proxyUrlFor(
            Context context,
            String url,
            Map<String, String> headers,
            int chunkCount,
            String mimeHint,
            double startSeconds,
            double resumeThresholdSecs
    ) {
        initProxy(context);
        // A null header map becomes an empty map, so createProxyUrl never receives null.
        Map<String, String> finalHeaders = headers != null ? headers : Collections.emptyMap();
        try {
            return executor.submit(new Callable<String>() {
                @Override
                public String call() throws IOException, NoSuchAlgorithmException {
                    return StreamProxyServer.INSTANCE.createProxyUrl(url, finalHeaders, chunkCount, mimeHint, startSeconds, resumeThresholdSecs);
                }
            }).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // An unchecked cause is rethrown as-is; an IOException or NoSuchAlgorithmException
            // from createProxyUrl arrives wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause != null ? cause : e);
        }
    }

    /**
     * Reads stats on the caller's thread, not through the worker. A missing or non-numeric value
     * defaults to 0 or 0.0 instead of failing.
     */
    public static StreamInfo queryStreamInfo(String streamUrl) {
        StreamInfo info = new StreamInfo();
        Map<String, Object> map = StreamProxyServer.INSTANCE.getStats(streamUrl);
        Object available = map.get("available");
        // Only a Boolean true counts; a missing key or a value of another type reads as
        // unavailable.
        info.available = available instanceof Boolean && (Boolean) available;
        if (info.available) {
            Object contentLength = map.get("contentLength");
            Object bufferedEndByte = map.get("bufferedEndByte");
            Object downloadedBytesTotal = map.get("downloadedBytesTotal");
            Object downloadBytesPerSec = map.get("downloadBytesPerSec");
            info.contentLength = contentLength instanceof Number ? ((Number) contentLength).longValue() : 0L;
            info.bufferedEndByte = bufferedEndByte instanceof Number ? ((Number) bufferedEndByte).longValue() : 0L;
            info.downloadedBytes = downloadedBytesTotal instanceof Number ? ((Number) downloadedBytesTotal).longValue() : 0L;
            info.downloadBytesPerSec = downloadBytesPerSec instanceof Number ? ((Number) downloadBytesPerSec).doubleValue() : 0.0;

            Object segments = map.get("segments");
            // The list is assigned without copying, so the result shares it with the stats map. A
            // non-List value leaves the field null.
            if (segments instanceof List) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> s = (List<Map<String, Object>>) segments;
                info.segments = s;
            }
            Object chunkSegments = map.get("chunkSegments");
            if (chunkSegments instanceof List) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> cs = (List<Map<String, Object>>) chunkSegments;
                info.chunkSegments = cs;
            }
        }
        return info;
    }

    public static boolean checkStreamReady(
            String streamUrl,
            double seekSeconds,
            double bufferLengthSecs,
            double maxHoldSecs,
            double holdCheckIntervalSecs
    ) {
        // Example: an interval of 2 s uses the 5 s floor, giving 5000 + 5000 = 10000 ms; an
        // interval of 8 s gives 13000 ms.
        long timeoutMs = (long) (Math.max(5.0, holdCheckIntervalSecs) * 1000.0) + 5000L;
        @SuppressWarnings("unchecked")
        Boolean res = (Boolean) runWithTimeout(new Callable<Object>() {
            @Override
            public Object call() {
                return StreamProxyServer.INSTANCE.prepareSeek(streamUrl, seekSeconds, bufferLengthSecs, maxHoldSecs, holdCheckIntervalSecs);
            }
        }, timeoutMs);
        return res;
    }

    /**
     * Ignores null. Otherwise it releases the session directly on the caller's thread, so the
     * release is not queued behind pending worker tasks.
     */
    public static void cancelStream(String streamUrl) {
        if (streamUrl == null) {
            return;
        }
        StreamProxyServer.INSTANCE.releaseSession(streamUrl);
    }

    /**
     * Runs the task on the worker thread and waits at most timeoutMs for its result.
     */
    private static <T> T runWithTimeout(Callable<T> task, long timeoutMs) {
        try {
            // The timeout also counts time spent waiting behind earlier tasks in the queue,
            // because get starts waiting right after submit.
            return executor.submit(task).get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (java.util.concurrent.TimeoutException e) {
            // NOTE: the task may still be running on the worker thread.
            throw new RuntimeException("VideoStreamProxy worker timeout", e);
        } catch (ExecutionException e) {
            // Unwraps the task's failure as proxyUrlFor does, so both paths surface errors the
            // same way.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause != null ? cause : e);
        }
    }

    /**
     * Looks up the cached file path for the given URL on the worker thread.
     * Returns null for a null URL or when the lookup fails or times out.
     */
    public static String getCachedFilePath(String url) {
        if (url == null) {
            return null;
        }
        try {
            return runWithTimeout(new Callable<String>() {
                @Override
                public String call() {
                    return StreamProxyServer.INSTANCE.getCachedFilePath(url);
                }
            }, 3000L);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the caller's thread; proxyUrlFor calls it every time before it submits work.
     */
    public static void initProxy(Context context){
        StreamProxyServer.INSTANCE.init(context);
    }

    public static void prefetchStream(
            String url,
            double startSeconds,
            double resumeThresholdSecs,
            double initialHoldSeconds) {
        // Queues the prefetch after any pending work and returns at once. Its result and any
        // exception are not reported back to the caller.
        executor.execute(new Runnable() {
            public void run() {
                StreamProxyServer.INSTANCE.prefetchForPlayback(url, startSeconds, resumeThresholdSecs, initialHoldSeconds);
            }
        });
    }

    public static boolean probeStream(
            String streamUrl,
            double startSeconds,
            double resumeChecks,
            double initialWaitSecs,
            boolean isStart
    ) {
        // Shorter timeout for the start case.
        long timeoutMs = isStart ? 5000L : 15000L;
        // Example: a start probe waits 5000 ms and any other probe 15000 ms. The Object result is
        // unboxed to boolean.
        return (boolean) runWithTimeout(new Callable<Object>() {
            @Override
            public Object call() {
                return StreamProxyServer.INSTANCE.pumpPlayback(
                        streamUrl, startSeconds, resumeChecks, initialWaitSecs, isStart);
            }
        }, timeoutMs);
    }
}
