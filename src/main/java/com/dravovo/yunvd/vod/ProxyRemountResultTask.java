package com.dravovo.yunvd.vod;

import android.text.TextUtils;
import android.util.Log;

/**
 * Tries the remount on the UI thread and falls back to playFallback if it fails.
 */
class ProxyRemountResultTask implements Runnable
{
    final ProxyRemountTask this$0;
    final String url;
    
    ProxyRemountResultTask(final ProxyRemountTask this$0, final String url) {
        super();
        this.this$0 = this$0;
        this.url = url;
    }
    
    @Override
    public void run() {
        // withUrl needs a non-empty URL. If that is missing, remountExisting is not tried and the
        // fallback runs.
        if (this.this$0.withUrl && !TextUtils.isEmpty(this.url) && this.this$0.activity.remountWithUrl(this.this$0.index, true, this.url)) {
            this.this$0.activity.onRemountSucceeded(this.this$0.index);
            this.this$0.activity.refreshPlayback();
            return;
        }
        if (!this.this$0.withUrl && this.this$0.activity.remountExisting(this.this$0.index, false)) {
            this.this$0.activity.onRemountSucceeded(this.this$0.index);
            this.this$0.activity.refreshPlayback();
            return;
        }
        // Both remount paths end here when they fail, with the same arguments as
        // RemountFallbackTask.
        Log.w("VideoPlayerActivity", "[Proxy] remount failed, fallback vlc.seek");
        this.this$0.activity.playFallback(this.this$0.index, this.this$0.rebuildProxy, this.this$0.seekSec, this.this$0.resumeSec, this.this$0.activity.fallbackSeekTarget(this.this$0.index));
    }
}
