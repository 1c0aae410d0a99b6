/*
 * Builds a proxy session URL for a stream off the UI thread, using the activity's chunk count and
 * the given resume and buffer positions. It then posts either a ProxySessionReadyTask carrying the
 * new URL or a ProxyInitFailedTask. requestId travels with both, so the UI-side tasks can tell
 * whether this request is still the active one.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.utils.AppLog;

import java.util.HashMap;

import app.belrivex.VideoStreamProxy;

class ProxyCreateTask implements Runnable
{
    final VideoPlayerActivity activity;
    final String url;
    final HashMap headers;
    final double resumeSec;
    final double bufferSec;
    final int requestId;
    
    ProxyCreateTask(final VideoPlayerActivity activity, final String url, final HashMap headers, final double resumeSec, final double bufferSec, final int requestId) {
        super();
        this.activity = activity;
        this.url = url;
        this.headers = headers;
        this.resumeSec = resumeSec;
        this.bufferSec = bufferSec;
        this.requestId = requestId;
    }
    
    @Override
    public void run() {
        try {
            final String sessionUrl = VideoStreamProxy.proxyUrlFor(this.activity.getApplicationContext(), this.url, this.headers, this.activity.chunkCount, null, this.resumeSec, this.bufferSec);
            this.activity.runOnUiThread(new ProxySessionReadyTask(this, sessionUrl));
        }
        catch (Exception ex) {
            // The failure is logged here on the worker thread, and reported to the user only
            // through the UI-side task.
            AppLog.warn("VideoPlayerActivity", "VideoStreamProxy failed: " + ex.getMessage());
            this.activity.runOnUiThread(new ProxyInitFailedTask(this));
        }
    }
}
