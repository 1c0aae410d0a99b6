package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.AppLog;
import com.dravovo.yunvd.utils.ToastUtils;

/**
 * Runs on the UI thread once EpisodeUrlProbeTask has chosen a URL. The activity may have finished
 * while the probes ran, so both lifecycle checks come before any UI work.
 */
class EpisodePickedTask implements Runnable
{
    final EpisodeUrlProbeTask this$0;
    final String picked;
    
    EpisodePickedTask(final EpisodeUrlProbeTask this$0, final String picked) {
        super();
        this.this$0 = this$0;
        this.picked = picked;
    }
    
    @Override
    public void run() {
        if (this.this$0.listener.activity.isFinishing()) {
            return;
        }
        if (this.this$0.listener.activity.isDestroyed()) {
            return;
        }
        try {
            AppLog.verbose("VideoPlayerActivity", "episode/get multi-url picked=" + this.picked + " of " + this.this$0.urls.size());
            // A failure while starting playback shows the same toast as a parse failure in
            // EpisodeResponseListener.
            this.this$0.listener.activity.playEpisode(this.this$0.episode, this.picked, this.this$0.platform, this.this$0.cookie, this.this$0.ratio);
        }
        catch (Exception ex) {
            ToastUtils.showToast(this.this$0.listener.activity, "解析剧集失败", R.drawable.toast_err);
        }
    }
}
