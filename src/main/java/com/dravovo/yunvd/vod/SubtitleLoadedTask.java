/*
 * Applies a finished subtitle load on the UI thread. It drops the result when the player is gone
 * or the selected track has changed. A missing file gets a download error toast, and null or empty
 * cues get a parse error toast. Otherwise the activity's subtitle cues are replaced and subtitles
 * are enabled.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

import java.io.File;
import java.util.List;

import app.subtitle.SubtitleCue;

class SubtitleLoadedTask implements Runnable
{
    final SubtitleLoadTask loadTask;
    final File file;
    final List<SubtitleCue> cues;
    
    SubtitleLoadedTask(final SubtitleLoadTask loadTask, final File file, final List<SubtitleCue> cues) {
        super();
        this.loadTask = loadTask;
        this.file = file;
        this.cues = cues;
    }
    
    @Override
    public void run() {
        if (this.loadTask.activity.player == null) {
            return;
        }
        // Ignore results of a superseded subtitle request
        if (this.loadTask.trackIndex != this.loadTask.activity.currentTrackIndex) {
            return;
        }
        if (this.file == null || !this.file.exists()) {
            ToastUtils.showToast(this.loadTask.activity, "字幕下载失败", R.drawable.toast_err);
            return;
        }
        if (this.cues == null || this.cues.isEmpty()) {
            ToastUtils.showToast(this.loadTask.activity, "字幕解析失败（支持文本：SRT、VTT、ASS、SSA、SUB；VobSub 等图形字幕需换文本轨）", R.drawable.toast_err);
            return;
        }
        // The old subtitle state is torn down before the new cues are added. The selected subtitle
        // index becomes -1, the player's subtitle is cleared and the subtitle state is reset, so
        // only these loaded cues remain active.
        this.loadTask.activity.selectedSubtitleIndex = -1;
        this.loadTask.activity.player.clearSubtitle();
        this.loadTask.activity.resetSubtitleState();
        this.loadTask.activity.subtitleCues.clear();
        this.loadTask.activity.subtitleCues.addAll(this.cues);
        this.loadTask.activity.subtitlesEnabled = true;
        this.loadTask.activity.pendingSubtitleUrl = null;
        this.loadTask.activity.refreshSubtitles();
        this.loadTask.activity.syncSubtitles(this.loadTask.activity.player.getCurrentPosition());
    }
}
