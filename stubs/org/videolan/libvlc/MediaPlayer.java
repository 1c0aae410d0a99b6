// Stand-in for libVLC's MediaPlayer (the real one needs the native engine): a clock-driven player
// with no decoder. play() opens the media on a worker thread (Media.parse), then reports Opening,
// Buffering 100 %, Playing and Vout on the main thread; time advances with the uptime clock at the
// set rate until EndReached; tracks are the container's, with VLC's "Disable" entry (id -1) first.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    private static final int TRACK_AUDIO = 1;
    private static final int TRACK_VIDEO = 2;
    private static final int TRACK_TEXT = 3;

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int Vout = 0x114;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener eventListener;
    private Media media;
    private int generation;
    private boolean opening;
    private boolean opened;
    private boolean wantPlaying;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private float rate = 1f;
    private int audioTrack = -1;
    private int videoTrack = -1;
    private int spuTrack = -1;
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            positionMs = media.durationMs;
            playing = false;
            wantPlaying = false;
            post(Event.EndReached, 0f);
        }
    };

    /**
     * The argument is ignored; libVLC's MediaPlayer creates a native player from it.
     */
    public MediaPlayer(ILibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * This is a no-op, as is setScale; libVLC applies both to its video output.
     */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        wantPlaying = true;
        if (opened) {
            startClock();
            post(Event.Playing, 0f);
            return;
        }
        if (opening) {
            return;
        }
        opening = true;
        post(Event.Opening, 0f);
        final Media opening = media;
        final int openGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    opening.parse();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(openGeneration);
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (openGeneration == generation) {
                                MediaPlayer.this.opening = false;
                                fire(new Event(Event.EncounteredError, 0f));
                            }
                        }
                    });
                }
            }
        }, "libvlc-standin-open").start();
    }

    private void onOpened(int openGeneration) {
        if (openGeneration != generation) {
            return;
        }
        opening = false;
        opened = true;
        positionMs = media.durationMs > 0 ? Math.min(media.startTimeMs, media.durationMs) : media.startTimeMs;
        audioTrack = firstTrack(TRACK_AUDIO);
        videoTrack = firstTrack(TRACK_VIDEO);
        spuTrack = -1;
        fire(new Event(Event.Buffering, 100f));
        if (videoTrack >= 0) {
            fire(new Event(Event.Vout, 0f));
        }
        if (wantPlaying) {
            startClock();
            fire(new Event(Event.Playing, 0f));
        }
    }

    private void startClock() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(endReached);
        if (media.durationMs > 0) {
            handler.postDelayed(endReached, (long) ((media.durationMs - positionMs) / rate));
        }
    }

    public void pause() {
        wantPlaying = false;
        if (!playing) {
            return;
        }
        positionMs = getTime();
        playing = false;
        handler.removeCallbacks(endReached);
        post(Event.Paused, 0f);
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(endReached);
        boolean wasActive = opened || opening;
        opening = false;
        opened = false;
        playing = false;
        wantPlaying = false;
        positionMs = 0;
        if (wasActive) {
            post(Event.Stopped, 0f);
        }
    }

    public void release() {
        stop();
        eventListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        if (!opened) {
            return -1;
        }
        if (!playing) {
            return positionMs;
        }
        long elapsed = (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return media.durationMs > 0 ? Math.min(media.durationMs, positionMs + elapsed) : positionMs + elapsed;
    }

    public void setTime(long time) {
        if (!opened) {
            return;
        }
        positionMs = Math.max(0, media.durationMs > 0 ? Math.min(time, media.durationMs) : time);
        if (playing) {
            startClock();
        }
    }

    public long getLength() {
        return opened ? media.durationMs : 0;
    }

    /**
     * Nothing changes, yet 0 is returned, which is libVLC's value for success.
     */
    public int setVolume(int volume) {
        return 0;
    }

    public void setRate(float rate) {
        if (rate <= 0f) {
            return;
        }
        if (playing) {
            positionMs = getTime();
            this.rate = rate;
            startClock();
        } else {
            this.rate = rate;
        }
    }

    public TrackDescription[] getAudioTracks() {
        return describe(TRACK_AUDIO);
    }

    public TrackDescription[] getVideoTracks() {
        return describe(TRACK_VIDEO);
    }

    public TrackDescription[] getSpuTracks() {
        return describe(TRACK_TEXT);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setAudioTrack(int id) {
        if (!isTrack(TRACK_AUDIO, id)) {
            return false;
        }
        audioTrack = id;
        return true;
    }

    public boolean setVideoTrack(int id) {
        if (!isTrack(TRACK_VIDEO, id)) {
            return false;
        }
        videoTrack = id;
        return true;
    }

    public boolean setSpuTrack(int id) {
        if (!isTrack(TRACK_TEXT, id)) {
            return false;
        }
        spuTrack = id;
        return true;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        if (!opened || videoTrack < 0) {
            return null;
        }
        Media.ProbedTrack track = media.tracks.get(videoTrack);
        return track.format == null ? null : new IMedia.VideoTrack(track.format.width, track.format.height, 1, 1);
    }

    /** Null when there is no such track, as libVLC answers. */
    private TrackDescription[] describe(int type) {
        if (!opened) {
            return null;
        }
        ArrayList<TrackDescription> list = new ArrayList<>();
        list.add(new TrackDescription(-1, "Disable"));
        for (Media.ProbedTrack track : media.tracks) {
            if (track.type == type) {
                list.add(new TrackDescription(track.id, track.name()));
            }
        }
        return list.size() > 1 ? list.toArray(new TrackDescription[0]) : null;
    }

    private int firstTrack(int type) {
        for (Media.ProbedTrack track : media.tracks) {
            if (track.type == type) {
                return track.id;
            }
        }
        return -1;
    }

    private boolean isTrack(int type, int id) {
        if (id == -1) {
            return true;
        }
        return opened && id >= 0 && id < media.tracks.size() && media.tracks.get(id).type == type;
    }

    private void post(final int type, final float buffering) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(new Event(type, buffering));
            }
        });
    }

    private void fire(Event event) {
        if (eventListener != null) {
            eventListener.onEvent(event);
        }
    }

    private static final class Vout implements IVLCVout {
        private boolean attached;

        /**
         * The surface and window size are dropped here; libVLC's vout draws into the surface it is
         * given.
         */
        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        /**
         * Only a flag flips; libVLC attaches the set surfaces to its video output here.
         */
        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
