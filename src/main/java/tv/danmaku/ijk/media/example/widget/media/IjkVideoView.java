/*
 * Wraps one playback engine at a time in a FrameLayout that holds a SurfaceView and a subtitle
 * TextView. setVideoPath always releases the previous engine before building a new one. The
 * prepared, completion and error listeners compare the calling engine with mediaPlayer, so late
 * callbacks from a released engine are ignored. prepared and playWhenPrepared let start and pause
 * be called before preparation ends: the wish is stored and applied in onPrepared. The surface may
 * appear before or after the engine, so both setVideoPath and surfaceCreated hand over the holder.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovo.yunvd.utils.NetworkUtils;
import com.dravovo.yunvd.utils.StreamSettings;

import java.util.HashMap;
import java.util.Map;

import app.player.ExoMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.VlcMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The player view: creates the engine for the player type (3 system = ExoMediaPlayer, 5 =
 * VlcMediaPlayer), owns the SurfaceView it draws on, lays the picture out by the resize mode, shows
 * the engine's timed text (unless a timed-text listener takes it) and hands the engine's callbacks on.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "IjkVideoView";
    public static final int PLAYER_TYPE_SYSTEM = 3;
    public static final int PLAYER_TYPE_VLC = 5;
    // Resize modes as in ijkplayer's sample: fit, fill (crop), wrap, match parent (stretch), 16:9, 4:3.
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    /** Read by ExoMediaPlayer: true prefers extension renderers, false only allows them. */
    public static boolean preferExtensionRenderers;

    private final SurfaceView surfaceView;
    private final TextView subtitleView;
    /**
     * Current holder while the surface exists and null after surfaceDestroyed; an engine created
     * in between gets the display once surfaceCreated runs.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * The only live engine. It is set to null before release, so any callback from the old engine
     * after that fails the mp == mediaPlayer checks.
     */
    private IMediaPlayer mediaPlayer;
    private int playerType = PLAYER_TYPE_SYSTEM;
    /**
     * Passed only to a VLC engine and reset to 0 afterwards, so a start position applies to one
     * opening only.
     */
    private double startTimeSec;
    private int resizeMode = AR_ASPECT_FIT_PARENT;
    private String userAgent;
    private String referer;
    /**
     * True from onPrepared of the current engine until its release or error. While it is false,
     * the getters return 0 and start and pause do not reach the engine.
     */
    private boolean prepared;
    /**
     * The host's last play or pause wish. onPrepared reads it to decide whether to start, and
     * every setVideoPath resets it to true.
     */
    private boolean playWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio of the picture, kept at 1/1 when the engine reports 0 or less, so the
     * aspect maths never divides by 0.
     */
    private int videoSarNum = 1;
    private int videoSarDen = 1;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnTimedTextListener onTimedTextListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The black background shows around the surface when the picture is fit inside the view.
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        subtitleView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        subtitleView.setGravity(Gravity.CENTER);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 32 dp converted to pixels for this display, lifting the subtitle line off the bottom
        // edge.
        subtitleParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        addView(subtitleView, subtitleParams);
    }

    public void setPlayerType(int type) {
        playerType = type;
    }

    /** Start position for the next VLC engine that setVideoPath creates. */
    public void setStartTimeSec(double startTimeSec) {
        this.startTimeSec = startTimeSec;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /** Releases any engine, creates the one for the player type and prepares; plays once prepared. */
    public void setVideoPath(String url, Map<String, String> headers) {
        releaseEngine();
        // Works on a copy, so the caller's map never gets the added defaults.
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        // User-Agent and Referer from the setters are added only when their value is not empty and
        // the caller's headers lack that name in any letter case.
        putIfAbsent(requestHeaders, "User-Agent", userAgent);
        putIfAbsent(requestHeaders, "Referer", referer);
        mediaPlayer = createPlayer(url);
        // Every new source plays once prepared, whatever an earlier pause asked.
        playWhenPrepared = true;
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnTimedTextListener(timedTextListener);
        try {
            // Without a surface yet, the display is attached later by surfaceCreated.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), requestHeaders);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "open failed: " + url, e);
            // An opening failure goes through the same error listener as an engine error, so the
            // host's OnErrorListener sees it and prepared stays false.
            errorListener.onError(mediaPlayer, 1, 0);
        }
    }

    private IMediaPlayer createPlayer(String url) {
        Context context = getContext();
        if (playerType == PLAYER_TYPE_VLC) {
            VlcMediaPlayer vlc = new VlcMediaPlayer(context);
            // Pre-buffer seconds come from StreamSettings for each engine, and VLC is told through
            // setViaLocalProxy whether the URL is a loopback address.
            vlc.setPreBufferVlcSec(StreamSettings.getVlcPrebufferSec(context));
            vlc.setViaLocalProxy(NetworkUtils.isLoopbackAddress(url));
            vlc.setStartTimeSec(startTimeSec);
            // Cleared so the next source opens from the start unless setStartTimeSec is called
            // again.
            startTimeSec = 0;
            return vlc;
        }
        // Every player type other than PLAYER_TYPE_VLC, not only 3, gets the Exo engine.
        ExoMediaPlayer exo = new ExoMediaPlayer(context);
        exo.setPrebufferSec(StreamSettings.getRnvPrebufferSec(context));
        return exo;
    }

    private static void putIfAbsent(Map<String, String> headers, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        // Names are compared ignoring case, so a caller's user-agent key keeps its own value.
        for (String key : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return;
            }
        }
        headers.put(name, value);
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void start() {
        // The wish is stored first; the engine starts at once only if it is prepared, and
        // otherwise onPrepared starts it.
        playWhenPrepared = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // A pause before preparation stops onPrepared from starting playback.
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long ms) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(ms);
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        if (mediaPlayer == null || !prepared) {
            return 0;
        }
        long duration = mediaPlayer.getDuration();
        // A duration of 0 or less is reported as 0, the same as before preparation.
        return duration > 0 ? duration : 0;
    }

    public void stopPlayback() {
        releaseEngine();
    }

    private void releaseEngine() {
        if (mediaPlayer != null) {
            // mediaPlayer is cleared before release, so any callback from this engine afterwards
            // fails the identity checks and is ignored.
            IMediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        prepared = false;
        // Forgetting the old picture size makes applyResizeMode return the surface to full size
        // until the next engine reports its size.
        videoWidth = videoHeight = 0;
        clearSubtitle();
        applyResizeMode();
    }

    public void clearSubtitle() {
        subtitleView.setText("");
    }

    public void setResizeMode(int mode) {
        resizeMode = mode;
        applyResizeMode();
    }

    public ITrackInfo[] getTrackInfo() {
        // Without an engine, an empty array is returned rather than null.
        return mediaPlayer != null ? mediaPlayer.getTrackInfo() : new ITrackInfo[0];
    }

    public void selectTrack(int index) {
        // The track choice goes to whichever engine type is live; with no engine nothing happens.
        if (mediaPlayer instanceof ExoMediaPlayer) {
            ((ExoMediaPlayer) mediaPlayer).selectTrack(index);
        } else if (mediaPlayer instanceof VlcMediaPlayer) {
            ((VlcMediaPlayer) mediaPlayer).selectTrack(index);
        }
    }

    public void deselectTrack(int index) {
        if (mediaPlayer instanceof ExoMediaPlayer) {
            ((ExoMediaPlayer) mediaPlayer).deselectTrack(index);
        } else if (mediaPlayer instanceof VlcMediaPlayer) {
            ((VlcMediaPlayer) mediaPlayer).deselectTrack(index);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    /**
     * VLC scales the picture itself inside a full-size surface; for the system engine the surface is
     * sized to the picture: fit inside, fill (crop), the video's own size, the whole view, or fit at
     * 16:9 / 4:3.
     */
    private void applyResizeMode() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mediaPlayer instanceof VlcMediaPlayer) {
            ((VlcMediaPlayer) mediaPlayer).applyResizeMode(resizeMode, viewWidth, viewHeight);
        }
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        // The surface keeps filling the view for VLC, for AR_MATCH_PARENT, and while the video or
        // view size is still unknown.
        if (!(mediaPlayer instanceof VlcMediaPlayer) && resizeMode != AR_MATCH_PARENT
                && videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            double aspect;
            if (resizeMode == AR_16_9_FIT_PARENT) {
                aspect = 16.0 / 9.0;
            } else if (resizeMode == AR_4_3_FIT_PARENT) {
                aspect = 4.0 / 3.0;
            } else {
                // Display aspect is width times the sample ratio over height; for example, 720x576
                // at 16:15 gives 11520 / 8640 = 1.333.
                aspect = (double) videoWidth * videoSarNum / (videoHeight * (double) videoSarDen);
            }
            // True when the view is wider than the picture. Fit then sizes by height and fill by
            // width, and the equality test below picks between them.
            boolean wider = (double) viewWidth / viewHeight > aspect;
            if (resizeMode == AR_ASPECT_WRAP_CONTENT) {
                // Wrap keeps the picture's own pixel size, shrunk to the view on each side
                // separately; the width uses integer division, so 720 * 16 / 15 = 768.
                width = Math.min(viewWidth, videoWidth * videoSarNum / videoSarDen);
                height = Math.min(viewHeight, videoHeight);
            } else if (wider == (resizeMode == AR_ASPECT_FILL_PARENT)) {
                width = viewWidth;
                height = (int) Math.round(viewWidth / aspect);
            } else {
                height = viewHeight;
                width = (int) Math.round(viewHeight * aspect);
            }
        }
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // The params are set only when the size changes, so repeated calls do not request a new
        // layout.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new width and height are read after the current layout pass, and the
        // surface's new params start a layout of their own.
        post(new Runnable() {
            @Override
            public void run() {
                applyResizeMode();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that an engine made later gets this holder in setVideoPath.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the VLC engine is told the new surface size; for the Exo engine, applyResizeMode
        // sizes the surface instead.
        if (mediaPlayer instanceof VlcMediaPlayer) {
            ((VlcMediaPlayer) mediaPlayer).setWindowSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The engine loses its display together with the surface, and surfaceCreated gives it the
        // next one.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Drops a prepared call from an engine that setVideoPath or stopPlayback has already
            // replaced or released.
            if (mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // The host's listener runs first and can still call pause, which clears
            // playWhenPrepared before this check.
            if (playWhenPrepared) {
                mp.start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Sizes are stored even when zero; applyResizeMode then keeps the surface at full size
            // until both are positive.
            videoWidth = width;
            videoHeight = height;
            videoSarNum = sarNum > 0 ? sarNum : 1;
            videoSarDen = sarDen > 0 ? sarDen : 1;
            applyResizeMode();
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (onCompletionListener != null && mp == mediaPlayer) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "error " + what + "," + extra);
            // An error from an old engine is reported as handled and goes no further.
            if (mp != mediaPlayer) {
                return true;
            }
            // After an error, the getters report 0 and start or pause no longer reach the engine
            // until setVideoPath prepares a new one.
            prepared = false;
            // Returns false when the host has no listener or does not handle the error.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Returns false when the host has no listener.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnTimedTextListener timedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            // A host that takes the text shows it itself; else the view shows it.
            if (onTimedTextListener != null) {
                onTimedTextListener.onTimedText(mp, text);
            } else {
                // A null text or null string clears the line instead of leaving the previous
                // subtitle up.
                subtitleView.setText(text != null && text.getText() != null ? text.getText() : "");
            }
        }
    };
}
