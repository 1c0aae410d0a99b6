/*
 * Resolves a play URL's redirects on a background thread with the given headers, then posts the
 * result to the UI thread as a RedirectResolvedTask. UrlResolver adds further headers for the
 * resolved URL into this same map, which the UI-side task then reads.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.utils.UrlResolver;

import java.util.HashMap;

class RedirectResolveTask implements Runnable
{
    final VideoPlayerActivity activity;
    final String url;
    final HashMap headers;
    
    RedirectResolveTask(final VideoPlayerActivity activity, final String url, final HashMap headers) {
        super();
        this.activity = activity;
        this.url = url;
        this.headers = headers;
    }
    
    @Override
    public void run() {
        final String resolved = UrlResolver.resolveUrl(this.url, this.headers);
        UrlResolver.addMiguHeaders(resolved, this.headers);
        this.activity.runOnUiThread(new RedirectResolvedTask(this, resolved));
    }
}
