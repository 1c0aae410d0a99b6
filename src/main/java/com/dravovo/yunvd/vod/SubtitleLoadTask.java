/*
 * Downloads a subtitle file and parses it into cues on a background thread, then posts the file
 * and cues to the UI thread as a SubtitleLoadedTask. trackIndex travels with the result so that a
 * stale load can be discarded there.
 */
package com.dravovo.yunvd.vod;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.subtitle.SubtitleCue;
import app.subtitle.SubtitleParser;

class SubtitleLoadTask implements Runnable
{
    final VideoPlayerActivity activity;
    final String url;
    final int trackIndex;
    
    SubtitleLoadTask(final VideoPlayerActivity activity, final String url, final int trackIndex) {
        super();
        this.activity = activity;
        this.url = url;
        this.trackIndex = trackIndex;
    }
    
    @Override
    public void run() {
        final File file = this.activity.downloadSubtitle(this.url);
        List<SubtitleCue> cues = null;
        // A null or missing file leaves cues null, and an IOException while parsing is only
        // logged. The UI task tells these two cases apart by checking the file.
        if (file != null) {
            try {
                if (file.exists()) {
                    cues = SubtitleParser.loadSubtitles(file);
                }
            }
            catch (IOException e) {
                Log.w("VideoPlayerActivity", "parse subtitle: " + e.getMessage());
            }
        }
        this.activity.runOnUiThread(new SubtitleLoadedTask(this, file, cues));
    }
}
