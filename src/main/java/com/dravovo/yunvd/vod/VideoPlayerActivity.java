/*
 * Runs one episode from request to teardown. requestEpisode asks the server for the episode,
 * playEpisode chooses how the URL reaches the player, and the prepared and info callbacks apply a
 * pending seek and list the embedded text tracks. Many package-private fields and methods are used
 * by the worker task objects built here, each of which gets this activity; they run off the UI
 * thread and call back into the remount, proxy and subtitle hooks. A 500 ms tick refreshes the
 * time, the seek bar, the proxy buffer segments and the external subtitle text. History is saved
 * on pause, on completion and when OK pauses, and is read back as the resume position.
 */
package com.dravovo.yunvd.vod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.BaseActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ByteRangeUtils;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.StreamSettings;
import com.dravovo.yunvd.utils.ToastUtils;
import com.dravovo.yunvd.utils.UrlResolver;
import com.dravovo.yunvd.view.PlayerProgressBar;
import com.dravovo.yunvd.view.ProxyBufferSegmentSeekBar;
import com.dravovo.yunvd.vod.db.Album;
import com.dravovo.yunvd.vod.domain.SubtitleMenuEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.belrivex.VideoStreamProxy;
import app.config.EndpointPrefs;
import app.dialog.LoadingDialog;
import app.net.AppHttpStack;
import app.net.TextRequest;
import app.subtitle.EmbeddedSubtitleBridge;
import app.subtitle.SubtitleCue;
import app.vod.adapter.SubtitleMenuAdapter;
import record.RecordDbHelper;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The VOD player screen: requests the episode chosen in VodDetailsActivity, plays it on the engine
 * the settings choose (directly, after resolving redirects, or through the local stream proxy),
 * shows external or embedded subtitles, and saves the play position to the history records.
 */
public class VideoPlayerActivity extends BaseActivity {
    private static final String TAG = "VideoPlayerActivity";
    private static final long SEEK_STEP_MS = 10000L;

    /** Highlighted row of the subtitle menu; -1 = none. */
    public static int selectedSubtitleIndex = -1;

    IjkVideoView player;
    String resolvedUrl;
    /**
     * Read and written from worker threads and from the UI thread; volatile makes a new value
     * visible to the polling in waitForProxyUrl.
     */
    volatile String proxyUrl;
    /**
     * Incremented for every proxy session request and handed to ProxyCreateTask along with it.
     */
    int activeRequestId;
    int chunkCount;
    double aheadSeconds;
    /**
     * Bumped on every subtitle choice; the value passed to SubtitleLoadTask identifies the choice
     * it was started for.
     */
    int currentTrackIndex;
    /**
     * Cues must be ordered by start time, because syncSubtitles stops early.
     */
    final List<SubtitleCue> subtitleCues = new ArrayList<>();
    boolean subtitlesEnabled;
    String pendingSubtitleUrl;

    private String vodLink;
    private String vodTitle;
    private String vodPic;
    private String episodeTitle;
    private RequestQueue requestQueue;
    private LoadingDialog loadingDialog;
    private ProxyBufferSegmentSeekBar seekBar;
    private PlayerProgressBar loadingView;
    private TextView titleView;
    private TextView timeView;
    TextView subtitleView;
    private ListView subtitleMenu;
    final List<SubtitleMenuEntry> subtitleEntries = new ArrayList<>();
    private SubtitleMenuAdapter subtitleAdapter;
    private EmbeddedSubtitleBridge subtitleBridge;
    private final Handler handler = new Handler(Looper.getMainLooper());

    int playerType;
    private String sourceUrl;
    private HashMap sourceHeaders = new HashMap();
    /**
     * The URL and headers the player was last opened with; the VLC subtitle bridge opens the same
     * source.
     */
    String playUrl;
    HashMap playHeaders = new HashMap();
    /** Position to seek to once the player is prepared (resume or remount target), -1 = none; VLC starts there. */
    private long pendingSeekMs = -1;
    /** The episode was prepared; only then is its position saved to the history. */
    private boolean played;
    /**
     * remountIndex numbers the stable-strategy seeks, and the remount hooks act only for the
     * newest one; remountTargetMs is that seek's position.
     */
    private int remountIndex;
    private long remountTargetMs;
    /**
     * Subtitle row whose external cues are still loading; -1 = none.
     */
    private int loadingSubtitleRow = -1;
    /**
     * Track index selected in the player for an embedded subtitle, kept so that the next choice
     * can deselect it.
     */
    private int embeddedStreamIndex = -1;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself; startPlayback removes any earlier post first so that only one chain
            // runs, and onDestroy removes it for good.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        vodLink = getIntent().getStringExtra("vod_link");
        vodTitle = getIntent().getStringExtra("vod_title");
        vodPic = getIntent().getStringExtra("vod_pic");
        episodeTitle = getIntent().getStringExtra("episode_title");
        player = (IjkVideoView) findViewById(R.id.player_video_view);
        seekBar = (ProxyBufferSegmentSeekBar) findViewById(R.id.player_seekbar);
        loadingView = (PlayerProgressBar) findViewById(R.id.player_loading);
        titleView = (TextView) findViewById(R.id.player_title);
        timeView = (TextView) findViewById(R.id.player_time);
        subtitleView = (TextView) findViewById(R.id.player_subtitle_text);
        subtitleMenu = (ListView) findViewById(R.id.player_subtitle_menu);
        titleView.setText(joinTitle(vodTitle, episodeTitle, null));
        // The menu index is static, so a value left by an earlier player screen would point at the
        // wrong rows.
        selectedSubtitleIndex = -1;
        subtitleAdapter = new SubtitleMenuAdapter(this, subtitleEntries);
        subtitleMenu.setAdapter(subtitleAdapter);
        subtitleMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseSubtitle(position);
            }
        });
        subtitleBridge = new EmbeddedSubtitleBridge(this);
        subtitleBridge.setTextListener(new EmbeddedSubtitleBridge.TextListener() {
            @Override
            public void onText(final String text) {
                // The text may arrive on another thread, so the view is updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setText(text);
                    }
                });
            }
        });
        bindPlayerListeners();
        requestEpisode(getIntent().getStringExtra("episode_id"));
    }

    private void bindPlayerListeners() {
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                played = true;
                // Only a positive position seeks, so 0 and -1 both start from the beginning.
                // Clearing the value afterwards keeps a later prepare from seeking again unless a
                // new target is set.
                if (pendingSeekMs > 0) {
                    seekPlayer(pendingSeekMs);
                }
                pendingSeekMs = -1;
                listEmbeddedSubtitles();
                updateProgress();
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    loadingView.setVisibility(View.GONE);
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // VLC lists its tracks only once it plays.
                        listEmbeddedSubtitles();
                    }
                }
                return true;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(VideoPlayerActivity.this, "播放失败", R.drawable.toast_err);
                return true;
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                saveHistory();
            }
        });
        player.setOnTimedTextListener(new IMediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                // Player-side cues show only while no external subtitle is on.
                if (!subtitlesEnabled) {
                    subtitleView.setText(text == null || text.getText() == null ? "" : text.getText());
                }
            }
        });
    }

    private void requestEpisode(String episodeId) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(R.string.player_loading_episode);
        // Cancelling the dialog while the request is pending leaves the screen.
        loadingDialog.setOnCancelListener(dialog -> finish());
        loadingDialog.show();
        String url = EndpointPrefs.currentEndpoint + "/api/vod/episode/get?id=" + encode(episodeId);
        requestQueue = Volley.newRequestQueue(this, new AppHttpStack());
        requestQueue.add(new TextRequest(url, new EpisodeResponseListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.showToast(VideoPlayerActivity.this, "解析剧集失败", R.drawable.toast_err);
            }
        }) {
            @Override
            protected void deliverResponse(String response) {
                // The dialog is dismissed before the listener runs; the error path dismisses it in
                // its own callback, so it closes either way.
                dismissLoading();
                super.deliverResponse(response);
            }
        });
    }

    private void dismissLoading() {
        // Skips a dialog that was never shown or is already dismissed, so both callbacks and
        // onDestroy may call this.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Candidate URLs of an episode's url field, separated by '#', '|' or white space. */
    static ArrayList splitEpisodeUrls(String playUrl) {
        ArrayList<String> urls = new ArrayList<>();
        if (playUrl == null) {
            return urls;
        }
        // A run of separators counts as one: "a.m3u8#b.mp4 | c" gives a.m3u8, b.mp4 and c. Empty
        // pieces, such as the one a leading separator makes, are skipped.
        for (String part : playUrl.split("[#|\\s]+")) {
            if (part.trim().length() > 0) {
                urls.add(part.trim());
            }
        }
        return urls;
    }

    /** Request info for probing an episode's candidate URLs (its cookie); null when there is none. */
    JSONObject findCachedEpisodeInfo(String platform, String cookie) {
        try {
            // An empty or null cookie gives null instead of an empty object.
            return TextUtils.isEmpty(cookie) ? null : new JSONObject().put("cookie", cookie);
        } catch (JSONException e) {
            return null;
        }
    }

    HashMap parseHeaders(String infoJson) {
        HashMap<String, String> headers = new HashMap<>();
        if (TextUtils.isEmpty(infoJson)) {
            return headers;
        }
        try {
            JSONObject info = new JSONObject(infoJson);
            // optString returns "" for a missing key and putHeader skips empty values, so only the
            // fields present become headers: {"cookie":"a=1"} gives Cookie: a=1. Unparseable JSON
            // is logged and gives an empty map.
            putHeader(headers, "Cookie", info.optString("cookie"));
            putHeader(headers, "Referer", info.optString("referer"));
            putHeader(headers, "User-Agent", info.optString("userAgent"));
        } catch (JSONException e) {
            Log.w(TAG, "parseHeaders: " + e.getMessage());
        }
        return headers;
    }

    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }

    /** Blocking reachability check (GET of the first byte); a local path counts when it exists. */
    static boolean probeUrl(String url, HashMap headers, int timeoutMs) {
        if (MediaUtils.isLocalPath(url)) {
            return new File(url.replaceFirst("^file://", "")).exists();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Asks for a single byte so that a reachable file is not downloaded. 206 for a range,
            // 200 when ranges are ignored, and any 3xx all count as reachable. Any exception, a
            // timeout included, counts as unreachable. The call blocks the calling thread, so it
            // belongs on a worker.
            conn.setRequestProperty("Range", "bytes=0-0");
            setHeaders(conn, headers);
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void setHeaders(HttpURLConnection conn, Map headers) {
        if (headers != null) {
            for (Object e : headers.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // String.valueOf accepts the raw map's keys and values whatever their type.
                conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    void playEpisode(JSONObject episode, String url, String platform, String cookie, String ratio) {
        // The episode carries its own cookie, referer and user agent.
        HashMap headers = parseHeaders(episode.toString());
        titleView.setText(joinTitle(vodTitle, episodeTitle, ratio));
        // Rebuilt before playback starts, so the embedded rows added once the player is prepared
        // are not cleared by it.
        buildSubtitleMenu(episode.optJSONArray("subtitles"));
        sourceUrl = url;
        // Stored before startProxySession, which reads both fields.
        sourceHeaders = headers;
        playerType = MediaUtils.getPlayerType(url, "vod", MediaUtils.getPlaybackEngine(this));
        player.setPlayerType(playerType);
        // This is -1 when there is no history, and Math.max below turns that into a 0 s start; a
        // stored 95000 ms starts the proxy at 95.0 s.
        pendingSeekMs = resumePosition();
        loadingView.setVisibility(View.VISIBLE);
        boolean viaProxy = playerType == IjkVideoView.PLAYER_TYPE_VLC && UrlResolver.isDirectHttpUrl(url);
        Log.d(TAG, "[PLAY] type=" + playerType + " proxy=" + viaProxy + " url=" + url);
        // There are three paths. VLC on a direct HTTP URL gets a new proxy session; other engines
        // on a direct HTTP URL resolve redirects on a worker thread; anything else opens as it is.
        if (viaProxy) {
            // VLC reads direct HTTP files through the local proxy (its settings are on the VLC tab).
            startProxySession(Math.max(0, pendingSeekMs) / 1000.0);
        } else if (UrlResolver.isDirectHttpUrl(url)) {
            new Thread(new RedirectResolveTask(this, url, headers), "redirect-resolve").start();
        } else {
            startPlayback(url, headers);
        }
    }

    private void startProxySession(double resumeSec) {
        // The settings are read at each session start, so a remount picks up any changes.
        chunkCount = StreamSettings.getConcurrentChunks(this);
        aheadSeconds = StreamSettings.getAheadSec(this);
        double bufferSec = StreamSettings.getVlcPrebufferSec(this);
        new Thread(new ProxyCreateTask(this, sourceUrl, sourceHeaders, resumeSec, bufferSec, ++activeRequestId), "proxy-create").start();
    }

    void startPlayback(String url, HashMap headers) {
        playUrl = url;
        playHeaders = headers;
        if (playerType == IjkVideoView.PLAYER_TYPE_VLC) {
            // VLC ignores a seek before it has an input, so it opens at the pending position.
            player.setStartTimeSec(Math.max(0, pendingSeekMs) / 1000.0);
        }
        player.setVideoPath(url, headers);
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    void resetProxyState() {
        proxyUrl = null;
        loadingView.setVisibility(View.GONE);
        seekBar.clearSegments();
    }

    /**
     * Polls every 50 ms until another thread sets proxyUrl or the time is up, and returns null on
     * timeout; 3000 ms means about 60 checks. An interrupt keeps the flag set and returns at once.
     * Blocks, so it is not for the UI thread.
     */
    String waitForProxyUrl(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (proxyUrl == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return proxyUrl;
    }

    /** Worker thread: drops the session and asks for a new one that starts at the remount target. */
    void prepareRemount(int index, boolean rebuild) {
        final String old = proxyUrl;
        // Cleared before the stream is cancelled, so that the progress tick and seekBy stop
        // querying the old session.
        proxyUrl = null;
        VideoStreamProxy.cancelStream(old);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, where pendingSeekMs is read by onPrepared and where
                // playback is started.
                pendingSeekMs = remountTargetMs;
                startProxySession(remountTargetMs / 1000.0);
            }
        });
    }

    boolean remountWithUrl(int index, boolean b, String url) {
        // A remount started by an earlier seek, or one that arrives while the screen is closing,
        // is refused.
        if (index != remountIndex || isFinishing()) {
            return false;
        }
        // ProxySessionReadyTask already opened the new session; it seeks once prepared.
        if (!url.equals(playUrl)) {
            pendingSeekMs = remountTargetMs;
            startPlayback(url, new HashMap());
        }
        // Returns true also when the URL was already playing, in which case nothing restarts.
        return true;
    }

    boolean remountExisting(int index, boolean b) {
        if (index != remountIndex || proxyUrl == null || isFinishing()) {
            return false;
        }
        pendingSeekMs = remountTargetMs;
        // The local proxy URL is opened without headers; the source headers went to the proxy
        // session.
        startPlayback(proxyUrl, new HashMap());
        return true;
    }

    void onRemountSucceeded(int index) {
        Log.d(TAG, "[Proxy] remount " + index + " at " + remountTargetMs + "ms");
    }

    void refreshPlayback() {
        // Clears the shown subtitle and redraws progress now instead of at the next tick.
        resetSubtitleState();
        updateProgress();
    }

    long fallbackSeekTarget(int index) {
        // The index is not consulted; the target is always the newest remount's.
        return remountTargetMs;
    }

    void playFallback(int index, boolean rebuildProxy, double seekSec, double resumeSec, long targetMs) {
        // Seeks the running player to targetMs only for the newest remount.
        if (player != null && index == remountIndex) {
            seekPlayer(targetMs);
        }
    }

    /** Seeks the player and the embedded-subtitle reader together. */
    private void seekPlayer(long ms) {
        player.seekTo(ms);
        // The bridge moves too, so that VLC's separate subtitle reader stays at the same time as
        // the player.
        subtitleBridge.seekTo(ms, true);
    }

    private void seekBy(long deltaMs) {
        long duration = player.getDuration();
        // An unknown duration (0 or negative) means no seeking at all.
        if (duration <= 0) {
            return;
        }
        // Clamped to [0, duration - 1 s]: at 595 s of 600 s, +10 s gives 599 s; at 4 s, -10 s
        // gives 0.
        long target = Math.max(0, Math.min(duration - 1000, player.getCurrentPosition() + deltaMs));
        // The stable strategy remounts only when the proxy lacks data at the target; when the data
        // is there, or when there is no proxy, the player seeks in place.
        if (proxyUrl != null && "stable".equals(StreamSettings.getSeekStrategy(this))
                && !proxyHasBuffer(target / 1000.0, duration / 1000.0)) {
            // Stable: wait until the proxy holds the target, then reopen the player there.
            remountTargetMs = target;
            new Thread(new ProxyRemountTask(this, false, target / 1000.0, target / 1000.0, false, ++remountIndex), "proxy-remount").start();
        } else {
            seekPlayer(target);
        }
        // The bar and the subtitles jump to the target at once instead of waiting for the next
        // tick.
        seekBar.setProgress((int) target);
        resetSubtitleState();
        syncSubtitles(target);
    }

    private boolean proxyHasBuffer(double positionS, double durationS) {
        VideoStreamProxy.StreamInfo info = VideoStreamProxy.queryStreamInfo(proxyUrl);
        List<long[]> ranges = new ArrayList<>();
        if (info.segments != null) {
            for (Map<String, Object> m : info.segments) {
                // Each segment map must hold Number values under startByte and endByte; they
                // become [start, end] byte pairs.
                ranges.add(new long[]{((Number) m.get("startByte")).longValue(), ((Number) m.get("endByte")).longValue()});
            }
        }
        // The look-ahead is cut at the end: with 30 s ahead, a 600 s video and the position at 590
        // s, only 10 s are required.
        return ByteRangeUtils.hasEnoughBuffer(positionS, ranges, info.contentLength, durationS, Math.min(aheadSeconds, durationS - positionS));
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration > 0) {
            // Only a known duration sets the bar, in ms cast to int.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
        // An unknown duration shows as 00:00:00.
        timeView.setText(formatTime(position) + " / " + formatTime(Math.max(0, duration)));
        if (proxyUrl != null) {
            VideoStreamProxy.StreamInfo info = VideoStreamProxy.queryStreamInfo(proxyUrl);
            seekBar.setBufferedTimelineSegments(ByteRangeUtils.toRangeList(info.segments, info.contentLength));
        }
        syncSubtitles(position);
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        // 3723000 ms → 3723 s → 01:02:03; hours do not wrap, so 100 h shows as 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String joinTitle(String title, String episode, String ratio) {
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        if (!TextUtils.isEmpty(episode)) {
            sb.append("  ").append(episode);
        }
        if (!TextUtils.isEmpty(ratio)) {
            // For example "Title  Ep 3  [16:9]"; empty parts are left out.
            sb.append("  [").append(ratio).append(']');
        }
        return sb.toString();
    }

    // ---- history ----

    private long resumePosition() {
        if (vodLink == null) {
            return -1;
        }
        // The first record with the same link and the same episode title wins, and
        // TextUtils.equals also matches two nulls. Its stored position is returned, or -1 when
        // none matches.
        for (Album album : RecordDbHelper.getInstance(this).queryRecords(Constant.TYPE_LS)) {
            if (vodLink.equals(album.getAlbumLink()) && TextUtils.equals(episodeTitle, album.getAlbumState())) {
                return album.getPositionMs();
            }
        }
        return -1;
    }

    private void saveHistory() {
        // Nothing is saved before the episode was prepared, so a failed open keeps the old
        // position.
        if (player == null || vodLink == null || !played) {
            return;
        }
        long position = player.getCurrentPosition();
        // A finished episode starts from the beginning next time.
        if (player.getDuration() > 0 && position >= player.getDuration() - 1000) {
            position = 0;
        }
        // The position is stored as int milliseconds.
        RecordDbHelper.getInstance(this).saveRecord(Constant.TYPE_LS, new Album(vodLink, vodTitle, vodPic, episodeTitle, (int) position));
    }

    // ---- subtitles ----

    private void buildSubtitleMenu(JSONArray external) {
        subtitleEntries.clear();
        SubtitleMenuEntry none = new SubtitleMenuEntry();
        none.kind = SubtitleMenuEntry.KIND_NONE;
        none.title = "关闭字幕";
        // Row 0 is always the off entry, which is why 0 in selectedSubtitleIndex means no
        // subtitle.
        subtitleEntries.add(none);
        for (int i = 0; external != null && i < external.length(); i++) {
            JSONObject sub = external.optJSONObject(i);
            if (sub == null || TextUtils.isEmpty(sub.optString("url"))) {
                continue;
            }
            SubtitleMenuEntry entry = new SubtitleMenuEntry();
            entry.kind = SubtitleMenuEntry.KIND_EXTERNAL;
            entry.externalUrl = sub.optString("url");
            // Default titles count by array position, so skipped entries leave gaps in the
            // numbering.
            entry.title = sub.optString("title", "外挂字幕 " + (i + 1));
            entry.badge = "外挂";
            subtitleEntries.add(entry);
        }
        selectedSubtitleIndex = 0;
        subtitleAdapter.notifyDataSetChanged();
    }

    /** Adds the stream's text tracks (once prepared) after the "off" row. */
    private void listEmbeddedSubtitles() {
        // Also runs on rendering start; once any embedded row exists, nothing more is added.
        for (SubtitleMenuEntry e : subtitleEntries) {
            if (e.kind == SubtitleMenuEntry.KIND_EMBEDDED) {
                return;
            }
        }
        ITrackInfo[] tracks = player.getTrackInfo();
        int ordinal = 0;
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            int type = tracks[i].getTrackType();
            // Subtitle and timed-text tracks both count. An empty track list, as VLC has before it
            // plays, adds nothing, and the next call tries again.
            if (type != ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE && type != ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                continue;
            }
            SubtitleMenuEntry entry = new SubtitleMenuEntry();
            entry.kind = SubtitleMenuEntry.KIND_EMBEDDED;
            String language = tracks[i].getLanguage();
            entry.title = "内置字幕 " + (ordinal + 1) + (TextUtils.isEmpty(language) ? "" : " (" + language + ")");
            entry.badge = "内置";
            // streamIndex is the position in the full track list, used for selectTrack;
            // subtitleOrdinal counts text tracks only and is used for the bridge.
            entry.streamIndex = i;
            entry.subtitleOrdinal = ordinal;
            // Rows go after "off" in track order and push the external rows down: a highlighted
            // external row 1 becomes 3 after two tracks, so the selected and loading rows move
            // with it.
            subtitleEntries.add(1 + ordinal++, entry);
            if (selectedSubtitleIndex > 0) {
                selectedSubtitleIndex++;
            }
            if (loadingSubtitleRow > 0) {
                loadingSubtitleRow++;
            }
        }
        subtitleAdapter.notifyDataSetChanged();
    }

    void chooseSubtitle(int row) {
        SubtitleMenuEntry entry = subtitleEntries.get(row);
        // Any subtitle shown so far is switched off first.
        currentTrackIndex++;
        subtitlesEnabled = false;
        subtitleCues.clear();
        pendingSubtitleUrl = null;
        subtitleBridge.release();
        // The teardown runs for every choice, including choosing the same row again, before the
        // new subtitle starts.
        if (embeddedStreamIndex >= 0) {
            player.deselectTrack(embeddedStreamIndex);
            embeddedStreamIndex = -1;
        }
        player.clearSubtitle();
        resetSubtitleState();
        if (entry.kind == SubtitleMenuEntry.KIND_EXTERNAL) {
            pendingSubtitleUrl = entry.externalUrl;
            // The row is highlighted once its cues are loaded (refreshSubtitles); until then none shows.
            loadingSubtitleRow = row;
            selectedSubtitleIndex = 0;
            // Download and parsing run off the UI thread, and the current choice number goes with
            // them.
            new Thread(new SubtitleLoadTask(this, entry.externalUrl, currentTrackIndex), "subtitle-load").start();
        } else {
            loadingSubtitleRow = -1;
            selectedSubtitleIndex = row;
            if (entry.kind == SubtitleMenuEntry.KIND_EMBEDDED) {
                if (playerType == IjkVideoView.PLAYER_TYPE_VLC) {
                    // VLC keeps its own SPU off; a muted second player reads the text track.
                    subtitleBridge.start(playUrl, playHeaders, entry.subtitleOrdinal);
                    // The bridge opened playUrl, which is the proxy URL when proxied, and is moved
                    // to the player's current position rather than starting at 0.
                    subtitleBridge.seekTo(player.getCurrentPosition(), true);
                } else {
                    embeddedStreamIndex = entry.streamIndex;
                    player.selectTrack(entry.streamIndex);
                }
            }
        }
        subtitleAdapter.notifyDataSetChanged();
        subtitleMenu.setVisibility(View.GONE);
    }

    /** Worker thread: downloads a subtitle into the cache, keeping the file name's extension. */
    File downloadSubtitle(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Sent with the episode's cookie, referer and user agent.
            setHeaders(conn, sourceHeaders);
            // A non-2xx status gives null, as does any exception below.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // The name comes from the URL path, so any query string is left out; "/subs/ep1.ass"
            // keeps ep1.ass and its extension.
            String name = new URL(url).getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            File dir = new File(getCacheDir(), "subtitles");
            dir.mkdirs();
            // The hash prefix keeps equal names from different URLs apart; a path that ends in '/'
            // falls back to subtitle.srt.
            File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + (name.isEmpty() ? "subtitle.srt" : name));
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            Log.w(TAG, "downloadSubtitle: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    void resetSubtitleState() {
        subtitleView.setText("");
    }

    void refreshSubtitles() {
        // SubtitleLoadedTask clears the highlight along with any player-side subtitle; the row of
        // the subtitle just loaded is the one to highlight.
        if (subtitlesEnabled && loadingSubtitleRow >= 0) {
            selectedSubtitleIndex = loadingSubtitleRow;
            loadingSubtitleRow = -1;
        }
        subtitleAdapter.notifyDataSetChanged();
    }

    void syncSubtitles(long positionMs) {
        if (!subtitlesEnabled) {
            return;
        }
        String text = "";
        for (SubtitleCue cue : subtitleCues) {
            // Cues are sorted by start, so the scan stops at the first cue not yet begun. With
            // cues 1000-3000 and 5000-7000 at 4000 ms, the first has ended and the second has not
            // begun, so the text is empty.
            if (cue.startMs > positionMs) {
                break;
            }
            if (cue.endMs > positionMs) {
                text = cue.text;
                break;
            }
        }
        subtitleView.setText(text);
    }

    // ---- keys and lifecycle ----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the subtitle menu is open, BACK or MENU closes it and other keys move within the
        // list.
        if (subtitleMenu.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                subtitleMenu.setVisibility(View.GONE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (player.isPlaying()) {
                    player.pause();
                    // Pausing also saves the position, and resuming moves the VLC subtitle reader
                    // to where playback resumes.
                    saveHistory();
                } else {
                    player.start();
                    subtitleBridge.seekTo(player.getCurrentPosition(), true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekBy(-SEEK_STEP_MS);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seekBy(SEEK_STEP_MS);
                return true;
            case KeyEvent.KEYCODE_MENU:
                subtitleMenu.setVisibility(View.VISIBLE);
                subtitleMenu.requestFocus();
                // -1 (nothing highlighted) opens the menu at the off row.
                subtitleMenu.setSelection(Math.max(0, selectedSubtitleIndex));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // History is saved each time the screen leaves the foreground.
        saveHistory();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        subtitleBridge.release();
        // Ends the proxy session, if there is one, before the player is released.
        VideoStreamProxy.cancelStream(proxyUrl);
        if (player != null) {
            player.stopPlayback();
            // Nulled so that later callbacks, updateProgress and saveHistory see no player.
            player = null;
        }
        super.onDestroy();
    }

    private static String encode(String s) {
        try {
            // A null id becomes an empty query value, and an encoding failure also gives "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
