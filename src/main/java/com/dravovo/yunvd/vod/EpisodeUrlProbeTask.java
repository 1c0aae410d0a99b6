/*
 * Runs on a named background thread and chooses one of several candidate episode URLs. It probes
 * each candidate in list order with the given headers, then posts the choice to the UI thread as
 * an EpisodePickedTask. The stored episode, platform, cookie and ratio are only carried along, so
 * the UI-side task can pass them on unchanged.
 */
package com.dravovo.yunvd.vod;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class EpisodeUrlProbeTask implements Runnable
{
    final EpisodeResponseListener listener;
    final ArrayList urls;
    final HashMap headers;
    final JSONObject episode;
    final String platform;
    final String cookie;
    final String ratio;
    
    EpisodeUrlProbeTask(final EpisodeResponseListener listener, final ArrayList urls, final HashMap headers, final JSONObject episode, final String platform, final String cookie, final String ratio) {
        super();
        this.listener = listener;
        this.urls = urls;
        this.headers = headers;
        this.episode = episode;
        this.platform = platform;
        this.cookie = cookie;
        this.ratio = ratio;
    }
    
    @Override
    public void run() {
        // Use the first reachable URL, or the first one if none answers
        String picked = null;
        for (final Object u : this.urls) {
            // Each probe gets 4500 as its limit argument. Because the probes run one after
            // another, every unreachable candidate ahead of a working one adds its own wait.
            if (VideoPlayerActivity.probeUrl((String) u, this.headers, 4500)) {
                picked = (String) u;
                break;
            }
        }
        if (picked == null) {
            picked = (String) this.urls.get(0);
        }
        this.listener.activity.runOnUiThread(new EpisodePickedTask(this, picked));
    }
}
