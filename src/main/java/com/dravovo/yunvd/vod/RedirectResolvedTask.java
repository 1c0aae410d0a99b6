/*
 * Finishes redirect resolution on the UI thread. It records the resolved URL on the activity and
 * applies the User-Agent and Referer headers to the player when both the value and the player
 * exist. It then starts playback with the resolved URL and the same header map. Nothing happens if
 * the activity is finishing or destroyed.
 */
package com.dravovo.yunvd.vod;

import android.util.Log;

class RedirectResolvedTask implements Runnable
{
    final RedirectResolveTask task;
    final String resolvedUrl;
    
    RedirectResolvedTask(final RedirectResolveTask task, final String resolvedUrl) {
        super();
        this.task = task;
        this.resolvedUrl = resolvedUrl;
    }
    
    @Override
    public void run() {
        if (this.task.activity.isFinishing()) {
            return;
        }
        if (this.task.activity.isDestroyed()) {
            return;
        }
        this.task.activity.resolvedUrl = this.resolvedUrl;
        try {
            String ua = (String)this.task.headers.get("User-Agent");
            if (ua != null && ua.length() > 0 && this.task.activity.player != null) {
                this.task.activity.player.setUserAgent(ua);
            }
            String ref = (String)this.task.headers.get("Referer");
            // HashMap lookups are case-sensitive, so the lowercase "referer" key is read only when
            // "Referer" is missing or empty.
            if ((ref == null || ref.length() == 0) && this.task.headers.get("referer") != null) {
                ref = (String)this.task.headers.get("referer");
            }
            if (ref != null && ref.length() > 0 && this.task.activity.player != null) {
                this.task.activity.player.setReferer(ref);
            }
        }
        catch (Exception ex) {}
        Log.d("VideoPlayerActivity", "[PLAY] redirect resolved: " + this.task.url + " -> " + this.resolvedUrl);
        this.task.activity.startPlayback(this.resolvedUrl, this.task.headers);
    }
}
