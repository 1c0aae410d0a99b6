package com.dravovo.yunvd.vod;

import android.util.Log;

import java.util.HashMap;

import app.belrivex.VideoStreamProxy;

/**
 * Applies a new proxy session on the UI thread, but only if it belongs to the latest request.
 */
class ProxySessionReadyTask implements Runnable
{
    final ProxyCreateTask this$0;
    final String sessionUrl;
    
    ProxySessionReadyTask(final ProxyCreateTask this$0, final String sessionUrl) {
        super();
        this.this$0 = this$0;
        this.sessionUrl = sessionUrl;
    }
    
    @Override
    public void run() {
        // A newer request has started; drop this session
        if (this.this$0.requestId != this.this$0.this$0.activeRequestId) {
            // A stale session is cancelled so it is not left running unused.
            VideoStreamProxy.cancelStream(this.sessionUrl);
            return;
        }
        this.this$0.this$0.proxyUrl = this.sessionUrl;
        Log.d("VideoPlayerActivity", "[Proxy] createSession url=" + this.sessionUrl + " aheadSec=" + this.this$0.this$0.aheadSeconds + " chunks=" + this.this$0.this$0.chunkCount + " resumeSec=" + this.this$0.resumeSec);
        // Headers were already given to the proxy when the session was made, so the player gets an
        // empty map.
        this.this$0.this$0.startPlayback(this.sessionUrl, new HashMap());
    }
}
