/*
 * Prepares a proxy remount off the UI thread and posts the result as a ProxyRemountResultTask.
 * Without rebuildProxy it checks that the proxy stream is ready around the seek position; with it,
 * the activity prepares the remount. When withUrl is set it also waits for a fresh proxy URL. Any
 * exception escaping these steps routes control to RemountFallbackTask instead.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.utils.AppLog;

import app.belrivex.VideoStreamProxy;

class ProxyRemountTask implements Runnable
{
    final VideoPlayerActivity activity;
    final boolean rebuildProxy;
    final double seekSec;
    final double resumeSec;
    final boolean withUrl;
    final int index;
    
    ProxyRemountTask(final VideoPlayerActivity activity, final boolean rebuildProxy, final double seekSec, final double resumeSec, final boolean withUrl, final int index) {
        super();
        this.activity = activity;
        this.rebuildProxy = rebuildProxy;
        this.seekSec = seekSec;
        this.resumeSec = resumeSec;
        this.withUrl = withUrl;
        this.index = index;
    }
    
    @Override
    public void run() {
        try {
            if (!this.rebuildProxy) {
                try {
                    // A failed readiness check is only logged, so the remount still goes ahead.
                    // The last argument is 8.0 when a new URL is expected and 5.0 otherwise.
                    VideoStreamProxy.checkStreamReady(this.activity.proxyUrl, this.seekSec, this.activity.aheadSeconds, this.resumeSec, this.withUrl ? 8.0 : 5.0);
                }
                catch (Exception prepErr) {
                    AppLog.warn("VideoPlayerActivity", "prepareSeek before remount: " + prepErr.getMessage());
                }
            }
            else {
                this.activity.prepareRemount(this.index, true);
            }
            String proxyUrl = null;
            if (this.withUrl) {
                proxyUrl = this.activity.waitForProxyUrl(8000L);
            }
            this.activity.runOnUiThread(new ProxyRemountResultTask(this, proxyUrl));
        }
        catch (Exception ex) {
            AppLog.warn("VideoPlayerActivity", "scheduleProxyRemountSeek failed: " + ex.getMessage());
            this.activity.runOnUiThread(new RemountFallbackTask(this));
        }
    }
}
