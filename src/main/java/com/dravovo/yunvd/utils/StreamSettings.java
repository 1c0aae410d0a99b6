package com.dravovo.yunvd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prebuffer and stream-proxy settings shown by PrebufferSettingsPanel and read by the players and
 * the proxy. Stored in the preferences file "shenma" (the engine preferences, as MediaUtils); every
 * setter clamps, stores at once and returns the stored value.
 */
public final class StreamSettings {
    private static final String PREF_NAME = "shenma";
    private static final String KEY_RNV = "stream_rnv_prebuffer_sec";
    private static final String KEY_VLC = "stream_vlc_prebuffer_sec";
    private static final String KEY_CONCURRENT = "stream_proxy_concurrent_chunks";
    private static final String KEY_AHEAD = "stream_proxy_ahead_sec";
    private static final String KEY_SEEK = "stream_proxy_seek_strategy";
    private static final String KEY_FILE_CACHE = "stream_proxy_file_cache";

    public static final int DEFAULT_PREBUFFER_SEC = 45;
    public static final int MIN_RNV_SEC = 15;
    public static final int MAX_RNV_SEC = 300;
    public static final int MIN_VLC_SEC = 5;
    public static final int MAX_VLC_SEC = 120;
    public static final int DEFAULT_CONCURRENT = 4;
    public static final int MIN_CONCURRENT = 1;
    public static final int MAX_CONCURRENT = 8;
    public static final int DEFAULT_AHEAD_SEC = 60;
    public static final int MIN_AHEAD_SEC = 10;
    public static final int MAX_AHEAD_SEC = 300;

    private StreamSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
        return value;
    }

    public static int clampRnvSec(int sec) {
        return clamp(sec, MIN_RNV_SEC, MAX_RNV_SEC);
    }

    public static int clampVlcSec(int sec) {
        return clamp(sec, MIN_VLC_SEC, MAX_VLC_SEC);
    }

    public static int getRnvPrebufferSec(Context context) {
        return clampRnvSec(prefs(context).getInt(KEY_RNV, DEFAULT_PREBUFFER_SEC));
    }

    public static int setRnvPrebufferSec(Context context, int sec) {
        return putInt(context, KEY_RNV, clampRnvSec(sec));
    }

    public static int getVlcPrebufferSec(Context context) {
        return clampVlcSec(prefs(context).getInt(KEY_VLC, DEFAULT_PREBUFFER_SEC));
    }

    public static int setVlcPrebufferSec(Context context, int sec) {
        return putInt(context, KEY_VLC, clampVlcSec(sec));
    }

    public static int getConcurrentChunks(Context context) {
        return clamp(prefs(context).getInt(KEY_CONCURRENT, DEFAULT_CONCURRENT), MIN_CONCURRENT, MAX_CONCURRENT);
    }

    public static int setConcurrentChunks(Context context, int chunks) {
        return putInt(context, KEY_CONCURRENT, clamp(chunks, MIN_CONCURRENT, MAX_CONCURRENT));
    }

    public static int getAheadSec(Context context) {
        return clamp(prefs(context).getInt(KEY_AHEAD, DEFAULT_AHEAD_SEC), MIN_AHEAD_SEC, MAX_AHEAD_SEC);
    }

    public static int setAheadSec(Context context, int sec) {
        return putInt(context, KEY_AHEAD, clamp(sec, MIN_AHEAD_SEC, MAX_AHEAD_SEC));
    }

    /** "fast" (seek the player at once) or "stable" (wait until the proxy has the data). */
    public static String getSeekStrategy(Context context) {
        return "fast".equals(prefs(context).getString(KEY_SEEK, "stable")) ? "fast" : "stable";
    }

    public static String setSeekStrategy(Context context, String strategy) {
        String stored = "fast".equals(strategy) ? "fast" : "stable";
        prefs(context).edit().putString(KEY_SEEK, stored).apply();
        return stored;
    }

    public static boolean isFileCacheEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FILE_CACHE, true);
    }

    public static boolean setFileCacheEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FILE_CACHE, enabled).apply();
        return enabled;
    }

    /** 45 → "45秒", 90 → "1分30秒", 120 → "2分". */
    public static String formatDuration(int sec) {
        if (sec < 60) return sec + "秒";
        int s = sec % 60;
        return (sec / 60) + "分" + (s > 0 ? s + "秒" : "");
    }

    /**
     * ExoPlayer buffer durations in ms for a prebuffer of rnvSec seconds: min buffer, max buffer,
     * buffer for playback, buffer for playback after rebuffer (both ≤ min ≤ max, as DefaultLoadControl
     * requires).
     */
    public static int[] buildBufferDurationsMs(int rnvSec) {
        int minMs = clampRnvSec(rnvSec) * 1000;
        return new int[] {minMs, minMs * 2, Math.min(2500, minMs), Math.min(5000, minMs)};
    }
}
