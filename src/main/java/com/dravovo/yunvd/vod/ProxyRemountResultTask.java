/*
 * Applies the outcome of a background remount on the UI thread. With withUrl set, a non-empty
 * proxy URL is remounted at the task's index; without it, the existing source is remounted. A
 * successful remount is reported for that index, and playback is refreshed. Every other outcome,
 * including withUrl with an empty or null URL, falls through to playFallback with the activity's
 * fallback seek target.
 */
package com.dravovo.yunvd.vod;

import android.text.TextUtils;
import android.util.Log;

class ProxyRemountResultTask implements Runnable
{
    final ProxyRemountTask remountTask;
    final String url;
    
    ProxyRemountResultTask(final ProxyRemountTask remountTask, final String url) {
        super();
        this.remountTask = remountTask;
        this.url = url;
    }
    
    @Override
    public void run() {
        if (this.remountTask.withUrl && !TextUtils.isEmpty(this.url) && this.remountTask.activity.remountWithUrl(this.remountTask.index, true, this.url)) {
            this.remountTask.activity.onRemountSucceeded(this.remountTask.index);
            this.remountTask.activity.refreshPlayback();
            return;
        }
        if (!this.remountTask.withUrl && this.remountTask.activity.remountExisting(this.remountTask.index, false)) {
            this.remountTask.activity.onRemountSucceeded(this.remountTask.index);
            this.remountTask.activity.refreshPlayback();
            return;
        }
        Log.w("VideoPlayerActivity", "[Proxy] remount failed, fallback vlc.seek");
        this.remountTask.activity.playFallback(this.remountTask.index, this.remountTask.rebuildProxy, this.remountTask.seekSec, this.remountTask.resumeSec, this.remountTask.activity.fallbackSeekTarget(this.remountTask.index));
    }
}
