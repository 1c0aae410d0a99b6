package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.utils.AppLog;

import java.util.HashMap;

import app.belrivex.VideoStreamProxy;

/**
 * Builds a proxy session off the UI thread. requestId is captured so the result can be checked
 * against activeRequestId once it reaches the UI thread.
 */
class ProxyCreateTask implements Runnable
{
    final VideoPlayerActivity this$0;
    final String url;
    final HashMap headers;
    final double resumeSec;
    final double bufferSec;
    final int requestId;
    
    ProxyCreateTask(final VideoPlayerActivity this$0, final String url, final HashMap headers, final double resumeSec, final double bufferSec, final int requestId) {
        super();
        this.this$0 = this$0;
        this.url = url;
        this.headers = headers;
        this.resumeSec = resumeSec;
        this.bufferSec = bufferSec;
        this.requestId = requestId;
    }
    
    @Override
    public void run() {
        try {
            final String sessionUrl = VideoStreamProxy.proxyUrlFor(this.this$0.getApplicationContext(), this.url, this.headers, this.this$0.chunkCount, null, this.resumeSec, this.bufferSec);
            this.this$0.runOnUiThread(new ProxySessionReadyTask(this, sessionUrl));
        }
        catch (Exception ex) {
            AppLog.warn("VideoPlayerActivity", "VideoStreamProxy failed: " + ex.getMessage());
            this.this$0.runOnUiThread(new ProxyInitFailedTask(this));
        }
    }
}
