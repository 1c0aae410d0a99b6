/*
 * Adopts a newly created proxy session on the UI thread. It stores the session URL on the
 * activity, logs the session settings and starts playback of that URL with an empty header map. If
 * another request became active in the meantime, the stale session is cancelled through the proxy
 * instead.
 */
package com.dravovo.yunvd.vod;

import android.util.Log;

import java.util.HashMap;

import app.belrivex.VideoStreamProxy;

class ProxySessionReadyTask implements Runnable
{
    final ProxyCreateTask createTask;
    final String sessionUrl;
    
    ProxySessionReadyTask(final ProxyCreateTask createTask, final String sessionUrl) {
        super();
        this.createTask = createTask;
        this.sessionUrl = sessionUrl;
    }
    
    @Override
    public void run() {
        // A newer request has started; drop this session
        if (this.createTask.requestId != this.createTask.activity.activeRequestId) {
            VideoStreamProxy.cancelStream(this.sessionUrl);
            return;
        }
        this.createTask.activity.proxyUrl = this.sessionUrl;
        Log.d("VideoPlayerActivity", "[Proxy] createSession url=" + this.sessionUrl + " aheadSec=" + this.createTask.activity.aheadSeconds + " chunks=" + this.createTask.activity.chunkCount + " resumeSec=" + this.createTask.resumeSec);
        this.createTask.activity.startPlayback(this.sessionUrl, new HashMap());
    }
}
