/*
 * Wraps one call to StreamProxyServer.ProxySession.runBootstrapPart as a Runnable, so the call can
 * be handed to a thread or executor. The constructor stores a session, a start and end byte, a
 * header map, a shared byte counter, a queue and a latch, all in final public fields.
 */
package app.belrivex;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 将参数交给 ProxySession.runBootstrapPart 执行的任务。
 */
public final class DownloadTask implements Runnable {
    public final StreamProxyServer.ProxySession source;
    public final long startByte;
    public final long endByte;
    public final Map headers;
    public final AtomicLong byteCounter;
    public final ConcurrentLinkedQueue queue;
    public final CountDownLatch doneLatch;

    public DownloadTask(StreamProxyServer.ProxySession source, long startByte, long endByte, Map headers,
            AtomicLong byteCounter, ConcurrentLinkedQueue queue, CountDownLatch doneLatch) {
        this.source = source;
        this.startByte = startByte;
        this.endByte = endByte;
        this.headers = headers;
        this.byteCounter = byteCounter;
        this.queue = queue;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        // Passes every stored field in constructor order, so the values given at construction
        // decide this call; the task keeps no other state and returns nothing.
        StreamProxyServer.ProxySession.runBootstrapPart(source, startByte, endByte, headers,
                byteCounter, queue, doneLatch);
    }
}
