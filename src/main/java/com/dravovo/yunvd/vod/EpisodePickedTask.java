/*
 * Runs on the UI thread once a multi-URL probe has chosen one address, and passes that address
 * with the probe task's episode, platform, cookie and ratio to the activity's playEpisode. Any
 * exception from that call becomes an error toast.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.AppLog;
import com.dravovo.yunvd.utils.ToastUtils;

class EpisodePickedTask implements Runnable
{
    final EpisodeUrlProbeTask probeTask;
    final String picked;
    
    EpisodePickedTask(final EpisodeUrlProbeTask probeTask, final String picked) {
        super();
        this.probeTask = probeTask;
        this.picked = picked;
    }
    
    @Override
    public void run() {
        // Both lifecycle checks are needed because the probe runs on a background thread and can
        // finish after the activity has started closing. Playback is never started on such an
        // activity.
        if (this.probeTask.listener.activity.isFinishing()) {
            return;
        }
        if (this.probeTask.listener.activity.isDestroyed()) {
            return;
        }
        try {
            AppLog.verbose("VideoPlayerActivity", "episode/get multi-url picked=" + this.picked + " of " + this.probeTask.urls.size());
            this.probeTask.listener.activity.playEpisode(this.probeTask.episode, this.picked, this.probeTask.platform, this.probeTask.cookie, this.probeTask.ratio);
        }
        catch (Exception ex) {
            ToastUtils.showToast(this.probeTask.listener.activity, "解析剧集失败", R.drawable.toast_err);
        }
    }
}
