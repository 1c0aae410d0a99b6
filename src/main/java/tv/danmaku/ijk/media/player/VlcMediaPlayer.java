/*
 * Wraps a LibVLC player behind the ijk player interface so the app can switch engines without
 * changing callers. Setters record the URL, headers and options, and prepareAsync turns them into
 * a VLC Media: decoding mode, caching, start time, subtitle suppression and a filtered set of HTTP
 * headers. It then reports prepared on the main thread and applies any seek made earlier. VLC
 * events feed the listeners for completion, error, buffering and video size. Track calls map list
 * indexes to VLC track ids through a slot list built the same way getTrackInfo builds its array.
 */
package tv.danmaku.ijk.media.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dravovo.yunvd.utils.NetworkUtils;
import com.dravovo.yunvd.utils.StreamSettings;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.misc.ExoTrackInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Surface, headers and pending state live here, so every call that touches mediaPlayer assumes the
 * constructor has run and release has not.
 */
public class VlcMediaPlayer extends AbstractMediaPlayer {
    private static final String TAG = "VlcMediaPlayer";
    /**
     * Only this resize mode is treated as stretch by applyResizeMode; every other mode falls back
     * to VLC's own aspect handling.
     */
    private static final int RESIZE_STRETCH = IjkVideoView.AR_MATCH_PARENT;

    private final Context appContext;
    /**
     * Computed once in the constructor; prepareAsync reads it to force the software decoding path
     * whatever hardwareAcceleration says.
     */
    private final boolean runningOnEmulator;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private Map<String, String> requestHeaders;
    private Surface surface;
    private SurfaceHolder surfaceHolder;

    /**
     * Used only to post the prepared callback, so listeners get onPrepared on the UI thread even
     * when prepareAsync runs elsewhere.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Index i here matches index i of the array from getTrackInfo, which lets selectTrack and
     * getSelectedTrack turn list positions into VLC ids.
     */
    private final ArrayList<VlcTrackSlot> vlcTrackSlots = new ArrayList<>();

    private boolean prepared;
    private boolean looping;
    private boolean viaLocalProxy;
    /**
     * Like viaLocalProxy, hardwareAcceleration and preBufferVlcSec, this is read only inside
     * prepareAsync, so changing it affects the next prepare and not the current media.
     */
    private boolean inputFastSeek;
    private boolean hardwareAcceleration = true;
    private int preBufferVlcSec = StreamSettings.DEFAULT_PREBUFFER_SEC;

    /**
     * Consumed once: prepareAsync adds it as a start option and then sets it back to 0.
     */
    private double vlcStartTimeSec;
    private int videoWidth;
    private int videoHeight;
    /**
     * -1 means no pending seek; 0 is a real target, so seekTo(0) before prepare is kept and
     * applied.
     */
    private long pendingSeekPosition = -1L;

    /**
     * Each instance owns its own LibVLC, and release frees both it and the player. The options are
     * library-wide defaults; prepareAsync adds per-media options, and its network-caching value
     * replaces the 2000 ms set here for that media.
     */
    public VlcMediaPlayer(Context context) {
        appContext = context.getApplicationContext();
        runningOnEmulator = isProbablyEmulator();
        ArrayList<String> options = new ArrayList<>();
        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        options.add("--rtsp-tcp");
        options.add("--no-stats");
        options.add("--no-osd");
        options.add("--no-video-title-show");
        options.add("--file-caching=2000");
        options.add("--network-caching=2000");
        options.add("--live-caching=2000");
        libVLC = new LibVLC(appContext, options);
        mediaPlayer = new MediaPlayer(libVLC);
        // A null aspect ratio with scale 0 lets VLC keep the source aspect and fit the picture to
        // the window, the same state applyResizeMode restores for non-stretch modes.
        mediaPlayer.setAspectRatio(null);
        mediaPlayer.setScale(0f);
        attachEvents();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
        if (sh != null) {
            surface = sh.getSurface();
            Rect frame = sh.getSurfaceFrame();
            if (frame != null) {
                setWindowSize(frame.width(), frame.height());
            }
        }
        attachSurfaceIfNeeded();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        surfaceHolder = null;
        attachSurfaceIfNeeded();
    }

    /**
     * Zero or negative sizes are ignored, which covers a surface frame that is not laid out yet.
     * VLC errors are logged and not thrown, so a resize cannot abort the caller.
     */
    public void setWindowSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        try {
            mediaPlayer.getVLCVout().setWindowSize(width, height);
            Log.d(TAG, "setWindowSize " + width + "x" + height);
        } catch (Exception e) {
            Log.w(TAG, "setWindowSize failed", e);
        }
    }

    /**
     * For stretch the aspect ratio is forced to the viewport's own ratio, so a 1920x1080 view gets
     * "1920:1080" and the picture fills it whatever the source shape. Any other mode, or a stretch
     * request with no valid size, returns to the source aspect with auto fit.
     */
    public void applyResizeMode(int resizeMode, int viewportWidth, int viewportHeight) {
        try {
            if (viewportWidth > 0 && viewportHeight > 0) {
                setWindowSize(viewportWidth, viewportHeight);
            }
            if (resizeMode == RESIZE_STRETCH && viewportWidth > 0 && viewportHeight > 0) {
                String aspect = viewportWidth + ":" + viewportHeight;
                mediaPlayer.setAspectRatio(aspect);
                mediaPlayer.setScale(0f);
                Log.d(TAG, "applyResizeMode stretch " + aspect + " win=" + viewportWidth + "x" + viewportHeight);
                return;
            }
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0f);
            Log.d(TAG, "applyResizeMode fit/fill mode=" + resizeMode + " win=" + viewportWidth + "x" + viewportHeight);
        } catch (Exception e) {
            Log.w(TAG, "applyResizeMode failed: " + e.getMessage());
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // Clearing headers here means a plain Uri source never reuses headers from an earlier
        // source. Calling setDataSource(String) directly does not touch them, so headers from a
        // previous call would still be sent.
        requestHeaders = null;
        setDataSource(uri != null ? uri.toString() : null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        requestHeaders = headers;
        setDataSource(uri != null ? uri.toString() : null);
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        throw new UnsupportedOperationException("VLC setDataSource(FileDescriptor) not supported");
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("empty data source");
        }
        dataSource = path;
        prepared = false;
    }

    @Override
    public void prepareAsync() {
        if (TextUtils.isEmpty(dataSource)) {
            throw new IllegalStateException("Data source not set");
        }
        Media media = new Media(libVLC, Uri.parse(dataSource));
        // Hardware decoding is used only on a real device with the flag on; on an emulator the
        // software branch runs even if hardwareAcceleration is true.
        if (!runningOnEmulator && hardwareAcceleration) {
            media.setHWDecoderEnabled(true, true);
            media.addOption(":avcodec-hw=any");
            media.addOption(":no-mediacodec-dr");
            Log.d(TAG, "prepareAsync: hardware acceleration enabled (no-dr)");
        } else {
            // The software branch also uses one decoder thread and skips loop filtering and
            // non-reference frames, which trades picture quality for lower CPU load.
            media.setHWDecoderEnabled(false, false);
            media.addOption(":avcodec-hw=none");
            media.addOption(":no-mediacodec-dr");
            media.addOption(":avcodec-threads=1");
            media.addOption(":clock-jitter=0");
            media.addOption(":clock-synchro=0");
            media.addOption(":avcodec-skiploopfilter=all");
            media.addOption(":avcodec-skip-frame=nonref");
            Log.d(TAG, "prepareAsync: hardware acceleration disabled (emulator=" + runningOnEmulator + ")");
        }
        applyVlcCachingOptions(media);
        // Only values above half a second are used. For example setStartTimeSec(12.5) adds
        // ":start-time=12.5" once and resets to 0, so a later prepare starts from the beginning; a
        // value of 0.3 is neither used nor cleared.
        if (vlcStartTimeSec > 0.5) {
            media.addOption(":start-time=" + vlcStartTimeSec);
            Log.d(TAG, "prepareAsync: :start-time=" + vlcStartTimeSec);
            vlcStartTimeSec = 0.0;
        }
        applySubtitleDisableOptions(media);
        // Each header passes the allowlist filter before it becomes an http-header option. The log
        // shows the total, the skipped count and the kept names with masked values.
        if (requestHeaders != null) {
            int skippedCount = 0;
            StringBuilder headerPreview = new StringBuilder();
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                if (!shouldApplyVlcHttpHeader(key, value)) {
                    skippedCount++;
                    continue;
                }
                appendVlcHeader(media, headerPreview, key, value);
            }
            Log.d(TAG, "prepareAsync: applied VLC headers total=" + requestHeaders.size()
                    + " skipped=" + skippedCount
                    + " filtered=[" + headerPreview + "]");
        }
        mediaPlayer.setMedia(media);
        media.release();
        // Set before the post so that a seekTo made between this call and the posted callback goes
        // straight to VLC instead of being queued.
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyOnPrepared();
                // Runs after onPrepared so listeners see prepared before the pending seek; the
                // marker is reset so the seek is applied only once.
                if (pendingSeekPosition >= 0) {
                    mediaPlayer.setTime(pendingSeekPosition);
                    pendingSeekPosition = -1;
                }
            }
        });
    }

    @Override
    public void start() {
        mediaPlayer.play();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        mediaPlayer.stop();
        prepared = false;
        pendingSeekPosition = -1;
    }

    @Override
    public void release() {
        resetListeners();
        detachSurfaceIfNeeded();
        mediaPlayer.release();
        libVLC.release();
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) {
            pendingSeekPosition = msec;
            return;
        }
        Log.d(TAG, "seekTo " + msec + "ms viaLocalProxy=" + viaLocalProxy);
        mediaPlayer.setTime(msec);
        notifyOnSeekComplete();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        long time = mediaPlayer.getTime();
        // Negative times from VLC are reported as 0 so callers never see a negative position.
        return time < 0 ? 0 : time;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getLength();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        int volume = (int) ((leftVolume + rightVolume) * 50);
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        mediaPlayer.setVolume(volume);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        ITrackInfo[] infos = buildTrackInfos();
        return infos != null ? infos : new ITrackInfo[0];
    }

    public void setInputFastSeek(boolean enabled) {
        inputFastSeek = enabled;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    public void setSpeed(float speed) {
        // The rate goes straight to VLC, where 1.0 is normal speed.
        mediaPlayer.setRate(speed);
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * Out-of-range indexes are ignored. Choosing a subtitle slot turns subtitles off rather than
     * on, matching the subtitle suppression added in prepareAsync.
     */
    public void selectTrack(int index) {
        ensureTrackSlots();
        if (index < 0 || index >= vlcTrackSlots.size()) {
            return;
        }
        VlcTrackSlot slot = vlcTrackSlots.get(index);
        switch (slot.streamType) {
            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                mediaPlayer.setAudioTrack(slot.vlcId);
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                mediaPlayer.setVideoTrack(slot.vlcId);
                break;
            case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
            case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                forceDisableSubtitle();
                break;
            default:
                break;
        }
    }

    /**
     * Only subtitle and timed text slots act here; deselecting audio or video does nothing.
     */
    public void deselectTrack(int index) {
        ensureTrackSlots();
        if (index < 0 || index >= vlcTrackSlots.size()) {
            return;
        }
        VlcTrackSlot slot = vlcTrackSlots.get(index);
        if (slot.streamType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                || slot.streamType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
            mediaPlayer.setSpuTrack(-1);
            notifyOnTimedText(null);
        }
    }

    /**
     * Reads VLC's current id for the type and finds the slot with that id and a matching type,
     * since VLC ids can repeat across types. For example audio ids 1 and 2, video 0 and subtitle 3
     * give slots 0 to 3, so a current audio id of 2 returns index 1. A negative id or no match
     * gives -1.
     */
    public int getSelectedTrack(int trackType) {
        int selectedVlcId;
        if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedVlcId = mediaPlayer.getAudioTrack();
        } else if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            selectedVlcId = mediaPlayer.getVideoTrack();
        } else if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                || trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
            selectedVlcId = mediaPlayer.getSpuTrack();
        } else {
            return -1;
        }
        if (selectedVlcId < 0) {
            return -1;
        }
        ensureTrackSlots();
        for (int i = 0; i < vlcTrackSlots.size(); i++) {
            VlcTrackSlot slot = vlcTrackSlots.get(i);
            if (slot.vlcId == selectedVlcId) {
                // Subtitle and timed text are treated as one kind, so a subtitle slot matches a
                // query for either type.
                if (trackType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                        || trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    if (slot.streamType == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                            || slot.streamType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        return i;
                    }
                    continue;
                }
                if (slot.streamType == trackType) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setPreBufferVlcSec(int seconds) {
        // The clamped value is read only when prepareAsync computes caching, so it affects the
        // next prepare.
        preBufferVlcSec = StreamSettings.clampVlcSec(seconds);
    }

    public void setViaLocalProxy(boolean enabled) {
        viaLocalProxy = enabled;
    }

    public void setHardwareAcceleration(boolean enabled) {
        hardwareAcceleration = enabled;
    }

    public void setStartTimeSec(double startTimeSec) {
        vlcStartTimeSec = startTimeSec;
    }

    /**
     * Logs the spu id before and after for debugging, swallows any VLC error, and always clears
     * displayed timed text.
     */
    public void forceDisableSubtitle() {
        try {
            int before = mediaPlayer.getSpuTrack();
            mediaPlayer.setSpuTrack(-1);
            int after = mediaPlayer.getSpuTrack();
            Log.d(TAG, "forceDisableSubtitle spu " + before + " -> " + after);
        } catch (Exception e) {
            Log.w(TAG, "forceDisableSubtitle failed: " + e.getMessage());
        }
        notifyOnTimedText(null);
    }

    private void attachEvents() {
        // Maps VLC events to ijk callbacks: Opening starts buffering, a Buffering event at 100
        // percent ends it, Playing and Vout refresh the video size, and EndReached restarts
        // playback when looping. Completion is still reported in the looping case.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.EndReached:
                        if (looping) {
                            mediaPlayer.stop();
                            mediaPlayer.play();
                        }
                        notifyOnCompletion();
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        notifyOnError(1, 0);
                        break;
                    case MediaPlayer.Event.Opening:
                        notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                        break;
                    case MediaPlayer.Event.Buffering:
                        notifyOnBufferingUpdate((int) event.getBuffering());
                        if (event.getBuffering() >= 100f) {
                            notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                        break;
                    case MediaPlayer.Event.Playing:
                        updateVideoSizeFromVlc();
                        notifyOnInfo(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        break;
                    case MediaPlayer.Event.Vout:
                        updateVideoSizeFromVlc();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Any attached views are detached before the new surface is set so the old one is not left
     * attached. With no surface the output simply stays detached.
     */
    private void attachSurfaceIfNeeded() {
        IVLCVout videoSurface = mediaPlayer.getVLCVout();
        detachSurfaceIfNeeded();
        if (surface != null) {
            videoSurface.setVideoSurface(surface, surfaceHolder);
            videoSurface.attachViews();
        }
    }

    private void detachSurfaceIfNeeded() {
        IVLCVout videoSurface = mediaPlayer.getVLCVout();
        if (videoSurface.areViewsAttached()) {
            videoSurface.detachViews();
        }
    }

    /**
     * Prefers the visible size read by reflection and falls back to the coded width and height
     * when those fields are missing or zero. Nothing is reported until both sides are positive,
     * and a missing sample ratio counts as 1:1.
     */
    private void updateVideoSizeFromVlc() {
        IMedia.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
        if (track == null) {
            return;
        }
        int w = readIntField(track, "visibleWidth");
        if (w <= 0) {
            w = track.width;
        }
        int h = readIntField(track, "visibleHeight");
        if (h <= 0) {
            h = track.height;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        int sarNum = positiveOrFallback(readIntField(track, "sarNum"), 1);
        int sarDen = positiveOrFallback(readIntField(track, "sarDen"), 1);
        videoWidth = w;
        videoHeight = h;
        Log.d(TAG, "updateVideoSizeFromVlc width=" + videoWidth
                + " height=" + videoHeight
                + " sar=" + sarNum + ":" + sarDen);
        notifyOnVideoSizeChanged(videoWidth, videoHeight, sarNum, sarDen);
    }

    private int positiveOrFallback(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    /**
     * Looks up only public fields; a missing field or any failure gives 0, which callers treat as
     * unknown and replace with their fallback.
     */
    private int readIntField(Object object, String fieldName) {
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return 0;
        }
        try {
            Field field = object.getClass().getField(fieldName);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * The caching value comes from the prebuffer seconds and proxy flag and replaces the library
     * default for this media only. Proxy playback also enables fast seek and reconnect; the fast
     * seek flag alone adds only fast seek.
     */
    private void applyVlcCachingOptions(Media media) {
        int cachingMs = NetworkUtils.computeTimeoutMillis(preBufferVlcSec, viaLocalProxy);
        media.addOption(":network-caching=" + cachingMs);
        if (viaLocalProxy || inputFastSeek) {
            media.addOption(":input-fast-seek");
        }
        if (viaLocalProxy) {
            media.addOption(":http-reconnect");
        }
    }

    private void applySubtitleDisableOptions(Media media) {
        // Asks for the largest int as subtitle id so no ordinary track is chosen at open time, and
        // turns off loading of nearby subtitle files.
        media.addOption(":sub-track-id=" + Integer.MAX_VALUE);
        media.addOption(":sub-autodetect-file=0");
    }

    /**
     * Headers that become empty after cleaning are dropped and left out of the log preview.
     */
    private void appendVlcHeader(Media media, StringBuilder headerPreview, String key, String value) {
        String headerLine = buildVlcHeaderLine(key, value);
        if (TextUtils.isEmpty(headerLine)) {
            return;
        }
        media.addOption(":http-header=" + headerLine);
        if (headerPreview.length() > 0) {
            headerPreview.append(", ");
        }
        headerPreview.append(key).append('=').append(maskHeaderValueForLog(key, value));
    }

    /**
     * Removes CR and LF so each value stays on one header line, so "a\r\nB: c" becomes "aB: c".
     * Surrounding spaces are trimmed, and a result that ends up empty gives null.
     */
    private String buildVlcHeaderLine(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }
        String safeKey = key.replace("\r", "").replace("\n", "").trim();
        String safeValue = value.replace("\r", "").replace("\n", "").trim();
        if (safeKey.length() == 0 || safeValue.length() == 0) {
            return null;
        }
        return safeKey + ": " + safeValue;
    }

    /**
     * Clears the slots first and again on failure so they never keep entries from an older build
     * or a half-built list.
     */
    private ITrackInfo[] buildTrackInfos() {
        vlcTrackSlots.clear();
        try {
            MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();
            MediaPlayer.TrackDescription[] videoTracks = mediaPlayer.getVideoTracks();
            MediaPlayer.TrackDescription[] subtitleTracks = mediaPlayer.getSpuTracks();
            if (audioTracks == null) {
                audioTracks = new MediaPlayer.TrackDescription[0];
            }
            if (videoTracks == null) {
                videoTracks = new MediaPlayer.TrackDescription[0];
            }
            if (subtitleTracks == null) {
                subtitleTracks = new MediaPlayer.TrackDescription[0];
            }
            // One slot and one info per real track, audio then video then subtitles; VLC's
            // "Disable" entry (id -1) is no track.
            ArrayList<ITrackInfo> infos = new ArrayList<>();
            for (MediaPlayer.TrackDescription track : audioTracks) {
                addTrack(infos, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, track);
            }
            for (MediaPlayer.TrackDescription track : videoTracks) {
                addTrack(infos, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, track);
            }
            for (MediaPlayer.TrackDescription track : subtitleTracks) {
                addTrack(infos, ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, track);
            }
            return infos.toArray(new ITrackInfo[0]);
        } catch (Throwable t) {
            Log.w(TAG, "buildTrackInfos failed", t);
            vlcTrackSlots.clear();
            return new ITrackInfo[0];
        }
    }

    /**
     * Slots and infos are added together, which keeps index i the same in both lists.
     */
    private void addTrack(ArrayList<ITrackInfo> infos, int streamType, MediaPlayer.TrackDescription track) {
        if (track == null || track.id == -1) {
            return;
        }
        vlcTrackSlots.add(new VlcTrackSlot(streamType, track.id));
        infos.add(new ExoTrackInfo(streamType, track.name));
    }

    /**
     * Builds slots lazily only when the list is empty and otherwise reuses the last build.
     */
    private void ensureTrackSlots() {
        if (vlcTrackSlots.isEmpty()) {
            buildTrackInfos();
        }
    }

    /**
     * Empty values and a few named headers are rejected first, then non-ASCII values. Of what
     * remains, only the eight names in the final list are applied, compared after trimming and
     * lowercasing.
     */
    private boolean shouldApplyVlcHttpHeader(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        if ("X-Source-Platform".equalsIgnoreCase(key)) {
            return false;
        }
        String lowerKey = key.trim().toLowerCase(Locale.US);
        if (lowerKey.startsWith("sec-ch-ua")
                || lowerKey.startsWith("sec-fetch-")) {
            return false;
        }
        if ("host".equals(lowerKey)
                || "connection".equals(lowerKey)
                || "content-length".equals(lowerKey)
                || "transfer-encoding".equals(lowerKey)
                || "cache-control".equals(lowerKey)
                || "pragma".equals(lowerKey)
                || "priority".equals(lowerKey)) {
            return false;
        }
        if (!isAsciiHeaderValue(value)) {
            return false;
        }
        return "referer".equals(lowerKey)
                || "user-agent".equals(lowerKey)
                || "cookie".equals(lowerKey)
                || "authorization".equals(lowerKey)
                || "accept".equals(lowerKey)
                || "accept-language".equals(lowerKey)
                || "accept-encoding".equals(lowerKey)
                || "origin".equals(lowerKey);
    }

    /**
     * Tab is allowed; other control characters, DEL and anything above it are rejected, so a value
     * with "é" fails.
     */
    private boolean isAsciiHeaderValue(String value) {
        for (int i = 0, len = value.length(); i < len; i++) {
            char ch = value.charAt(i);
            if (ch == '\t') {
                continue;
            }
            if (ch < 0x20 || ch >= 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keys containing cookie, token or auth log as "***". Other values over 64 characters are cut,
     * so a 100-character value logs as its first 24 characters followed by "...(100)".
     */
    private String maskHeaderValueForLog(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String normalizedKey = key != null ? key.toLowerCase() : "";
        if (normalizedKey.contains("cookie")
                || normalizedKey.contains("token")
                || normalizedKey.contains("auth")) {
            return "***";
        }
        if (value.length() <= 64) {
            return value;
        }
        return value.substring(0, 24) + "...(" + value.length() + ")";
    }

    /**
     * A heuristic over Build fields, each read as "" when null so the checks cannot throw; a match
     * on any one of them counts as an emulator.
     */
    private boolean isProbablyEmulator() {
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        String product = Build.PRODUCT != null ? Build.PRODUCT : "";
        String brand = Build.BRAND != null ? Build.BRAND : "";
        String device = Build.DEVICE != null ? Build.DEVICE : "";
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String hardware = Build.HARDWARE != null ? Build.HARDWARE : "";
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || "google_sdk".equals(product)
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator");
    }

    private String getHeaderIgnoreCase(String name) {
        if (requestHeaders == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String direct = requestHeaders.get(name);
        if (!TextUtils.isEmpty(direct)) {
            return direct;
        }
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            if (entry.getKey() != null && name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Pairs the ijk track type with VLC's own track id for one listed track.
     */
    private static final class VlcTrackSlot {
        final int streamType;
        final int vlcId;

        VlcTrackSlot(int streamType, int vlcId) {
            this.streamType = streamType;
            this.vlcId = vlcId;
        }
    }
}
