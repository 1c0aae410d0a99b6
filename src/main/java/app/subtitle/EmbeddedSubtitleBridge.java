/*
 * Runs a second, muted ExoMediaPlayer over the same media only to receive its subtitle text and
 * pass it to a TextListener. start releases any earlier player, records the wanted subtitle
 * ordinal, attaches listeners and prepares asynchronously. onPrepared then selects the matching
 * track, applies the last requested seek, mutes and starts playback. seekTo keeps the subtitle
 * player in step with positions the caller supplies and skips small repeated seeks. After release,
 * seeks are only remembered.
 */
package app.subtitle;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

import app.player.ExoMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class EmbeddedSubtitleBridge implements IMediaPlayer.OnPreparedListener {

    public interface TextListener { void onText(String text); }

    private final Context appContext;

    private ExoMediaPlayer player;
    private TextListener textListener;

    /**
     * Position among subtitle and timed-text tracks only; -1 means no track is selected.
     */
    private int subtitleOrdinal = -1;
    /**
     * Last seek target in milliseconds, -1 when none; onPrepared reapplies it, so a seek made
     * while the player prepares is not lost.
     */
    private long pendingSeekMs = -1;
    private long lastSeekMillis = 0;

    public EmbeddedSubtitleBridge(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Maps a subtitle ordinal to the player's stream index, counting
     * subtitle and timed-text tracks only.
     */
    private static int findTrackIndex(ExoMediaPlayer p, int ordinal) {
        if (p == null || ordinal < 0) return -1;
        ITrackInfo[] tracks = p.getTrackInfo();
        if (tracks == null || tracks.length == 0) return -1;
        // Example: tracks [video, audio, subtitle, timed text] with ordinal 1 return 3; an ordinal
        // past the last text track returns -1.
        int count = 0;
        for (int i = 0; i < tracks.length; i++) {
            int tp = tracks[i].getTrackType();
            if (tp == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE || tp == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                if (count == ordinal) return i;
                count++;
            }
        }
        return -1;
    }

    /** Sync time to subtitle player (debounced) */
    public void seekTo(long ms, boolean force) {
        if (player == null) { pendingSeekMs = ms; return; }
        long now = System.currentTimeMillis();
        // Skips when not forced, a previous target exists, the new one is under 500 ms from it and
        // the last applied seek was under 2000 ms ago. Example: with 10000 applied 1 s earlier,
        // 10300 is skipped but 10600 is applied.
        if (!force && pendingSeekMs >= 0 && Math.abs(ms - pendingSeekMs) < 500 && (now - lastSeekMillis) < 2000) {
            // skip small no-op seek
            return;
        }
        pendingSeekMs = ms;
        lastSeekMillis = now;
        try {
            // Clamps to the int the player's seekTo takes; targets above Integer.MAX_VALUE become
            // Integer.MAX_VALUE.
            int target = (int)Math.min(Integer.MAX_VALUE, ms);
            player.seekTo(target);
        } catch (Exception ignored) {}
    }

    /** Cleanup */
    public void release() {
        Log.d("EmbeddedSubtitleBridge", "release");
        if (player != null) {
            // Each call is guarded on its own, so a failing stop still lets release run and the
            // reference be cleared.
            try { player.stop(); } catch (Exception ignored) {}
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }
        subtitleOrdinal = -1;
    }

    public void setTextListener(TextListener l) {
        this.textListener = l;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Select subtitle track, apply any pending seek, then start
        if (player == null) return;
        try {
            if (subtitleOrdinal >= 0) {
                int index = findTrackIndex(player, subtitleOrdinal);
                Log.d("EmbeddedSubtitleBridge", "onPrepared ordinal=" + subtitleOrdinal + " -> streamIndex=" + index);
                if (index >= 0) {
                    player.selectTrack(index);
                }
            }
            if (pendingSeekMs >= 0) {
                int seekTarget = (int)Math.min(Integer.MAX_VALUE, pendingSeekMs);
                player.seekTo(seekTarget);
            }
            // Only the text track is wanted; the main player plays the sound.
            player.setVolume(0f, 0f);
            player.start();
        } catch (Exception e) {
            Log.w("EmbeddedSubtitleBridge", "bridge onPrepared: " + e.getMessage());
        }
    }

    /**
     * Start an auxiliary player
     *
     * @param url source URL
     * @param headers Header
     * @param subtitleOrdinal ordinal among subtitle and timed-text tracks
     */
    public void start(String url, Map<String,String> headers, int subtitleOrdinal) {
        Log.d("EmbeddedSubtitleBridge", "start subtitleOrdinal=" + subtitleOrdinal + " url=" + url);
        // Releasing first keeps at most one subtitle player alive; it also resets the ordinal,
        // which is why it is assigned afterwards.
        release();
        this.subtitleOrdinal = subtitleOrdinal;
        this.pendingSeekMs = -1;
        this.lastSeekMillis = 0;
        player = new ExoMediaPlayer(appContext);
        // 监听字幕轨的实时文字
        player.setOnTimedTextListener(new IMediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                if (textListener == null) return;
                // A null text object or null body is forwarded as an empty string.
                String s = (text != null && text.getText() != null) ? text.getText() : "";
                Log.d("EmbeddedSubtitleBridge", "onLiveText len=" + (s != null ? s.length() : 0));
                textListener.onText(s);
            }
        });
        player.setOnPreparedListener(this);
        try {
            if (headers != null && !headers.isEmpty()) {
                player.setDataSource(appContext, Uri.parse(url), headers);
            } else {
                player.setDataSource(url);
            }

            player.prepareAsync();
        } catch (Exception e) {
            Log.w("EmbeddedSubtitleBridge", "bridge start failed: " + e.getMessage());
            // The failed player is dropped, so later seekTo calls only store their target.
            release();
        }
    }
}
