/*
 * Chooses between the VLC and system players for a URL and stores the user's engine choice.
 * Sources that look like HLS, meaning m3u8 URLs or titles containing "live" or "iptv", always get
 * the system player. Other http(s) URLs and local paths get VLC only when the engine is "vlc". The
 * choice lives in the "shenma" preferences under its own key and is mirrored as "VLC" or "EXO"
 * under Constant.hd. getPlaybackEngine reads that mirror whenever the dedicated key is absent or
 * invalid.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public final class MediaUtils {
    private static final String PREF_NAME = "shenma";
    private static final String KEY_PLAYBACK_ENGINE = "@myunvd/playback_engine_preference";

    public static boolean shouldUseVlc(String url, String videoType, String engine) {
        if (TextUtils.isEmpty(url)) return false;
        // videoType is tested as a title by isLiveUrl, so a type of "live" forces the system
        // player even for an http URL.
        if (isHlsStream(url, videoType, null)) return false;
        return ( isHttpUrl(url) || isLocalPath(url) ) && "vlc".equals(engine);
    }

    public static int getPlayerType(String url, String videoType, String engine) {
        return shouldUseVlc(url, videoType, engine) ? IjkVideoView.PLAYER_TYPE_VLC : IjkVideoView.PLAYER_TYPE_SYSTEM;
    }

    public static String getPlaybackEngine(Context context) {
        // With no context the answer is "vlc", the same default readEnginePref gives.
        if (context == null) return "vlc";
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_PLAYBACK_ENGINE, null);
        // Only the two known values are trusted; anything else falls back to the Constant.hd
        // value.
        if ("vlc".equals(saved) || "system".equals(saved)) return saved;
        return readEnginePref(preferences);
    }

    public static void setPlaybackEngine(Context context, String engine) {
        if (context == null || engine == null) return;
        // Unknown engines are ignored, so neither key changes.
        if (!"vlc".equals(engine) && !"system".equals(engine)) return;
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PLAYBACK_ENGINE, engine)
                .putString(Constant.hd, "system".equals(engine) ? "EXO" : "VLC")
                .apply();
    }

    public static String getEngineForType(int playerType) {
        return playerType == IjkVideoView.PLAYER_TYPE_VLC ? "vlc" : "system";
    }

    public static String getEngineLabel(String engine) {
        if ("vlc".equals(engine)) return "VLC";
        return "系统";
    }

    public static boolean isM3u8Url(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String normalized = url.toLowerCase();
        if  (normalized.contains(".m3u8") || normalized.matches(".*(^|[/.?&])m3u8([/?&=.]|$).*")) return true;
        return false;
    }

    public static boolean isHlsStream(String url, String videoTitle, String sourceTitle) {
        // A sourceTitle of "m3u8", in any case, decides without looking at the title or URL.
        if ("m3u8".equalsIgnoreCase(sourceTitle)) return true;
        return isLiveUrl(videoTitle) || isM3u8Url(url);
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.trim().matches("(?i)https?://.*");
    }

    public static boolean isRemoteUrl(String url) {
        return isHttpUrl(url);
    }

    public static boolean isLocalPath(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String normalized = url.trim();
        return normalized.startsWith("file://") || normalized.startsWith("/");
    }

    public static boolean isLiveUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String normalized = url.toLowerCase();
        // Matching is by substring after lowercasing, so "LiveTV" counts, and so does "Olive".
        return "iptv".equals(normalized) || "live".equals(normalized)
                || normalized.contains("live") || normalized.contains("iptv");
    }

    public static boolean isNetworkStream(String url, String videoTitle) {
        if (TextUtils.isEmpty(url)) return false;
        if (isHlsStream(url, videoTitle, null)) return false;
        return isHttpUrl(url) || isLocalPath(url);
    }

    /**
     * "VLC" gives vlc; "EXO" or "系统" gives system; anything else, including a missing value, gives
     * vlc.
     */
    private static String readEnginePref(SharedPreferences preferences) {
        String player = preferences.getString(Constant.hd, "");
        if ("VLC".equalsIgnoreCase(player)) return "vlc";
        if ("EXO".equalsIgnoreCase(player) || "系统".equalsIgnoreCase(player)) return "system";
        return "vlc";
    }
}
