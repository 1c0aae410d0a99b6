/*
 * Plays the backend's sample.mp4 through IjkVideoView, with the engine chosen by
 * MediaUtils.getPlayerType, and also drives ExoMediaPlayer directly. Engines load on their own
 * threads while callbacks arrive on the main looper, so await keeps advancing Robolectric's main
 * looper until the condition holds. The tests cover preparation, the 2.5 s duration, track listing
 * and selection, timed-text delivery, re-preparing after reset, and the choice between HLS and
 * progressive media sources.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.dravovo.yunvd.utils.MediaUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;
import testutil.TestBackend;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.VlcMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    private String sampleUrl;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start(context);
        sampleUrl = backend.baseUrl() + "/files/sample.mp4";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper on a moving clock until the condition holds (engines load on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of real time, whatever the looper's virtual clock shows.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock 20 ms so that posted callbacks such as onPrepared
            // run, then sleeps 2 ms of real time so the engine threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    private IjkVideoView open(String url, int type, AtomicBoolean prepared) {
        IjkVideoView view = new IjkVideoView(context);
        view.setPlayerType(type);
        // The listener is registered before the path is set, so it is already in place whenever
        // preparation completes.
        view.setOnPreparedListener(mp -> prepared.set(true));
        view.setVideoPath(url, new HashMap<>());
        return view;
    }

    @Test
    public void systemEnginePreparesTheServedFileAndShowsItsText() throws Exception {
        // The "system" choice yields ExoMediaPlayer, as the assertion below checks.
        int type = MediaUtils.getPlayerType(sampleUrl, null, "system");
        AtomicBoolean prepared = new AtomicBoolean();
        List<String> texts = new ArrayList<>();
        IjkVideoView view = open(sampleUrl, type, prepared);
        // A null text object is stored as null, so cleared subtitles appear as null entries in the
        // list.
        view.setOnTimedTextListener((mp, text) -> texts.add(text == null ? null : text.getText()));
        assertTrue(view.getMediaPlayer() instanceof ExoMediaPlayer);
        await(prepared::get);
        // The sample runs 2500 ms, and 100 ms of tolerance is allowed.
        assertEquals(2500, view.getDuration(), 100);

        ITrackInfo[] tracks = view.getTrackInfo();
        int subtitle = -1;
        // The scan keeps the index of the last subtitle track in the list.
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                subtitle = i;
            }
        }
        assertTrue("embedded text track listed", subtitle >= 0);
        view.selectTrack(subtitle);
        // Once the track is selected and playing, cues are delivered until the embedded text
        // arrives.
        await(() -> texts.contains("embedded one"));
        assertTrue(view.isPlaying());
        view.deselectTrack(subtitle);
        // Deselecting clears the shown text, so the last delivered entry is null.
        assertEquals(null, texts.get(texts.size() - 1));
        view.stopPlayback();
        // stopPlayback releases the engine and leaves the view with no player.
        assertEquals(null, view.getMediaPlayer());

        // Only HLS playlists get an HLS source, whatever words the path holds.
        MediaSourceFactory sources = MediaSourceFactory.getInstance(context, new HashMap<>());
        // "olive" contains "live", yet a .mp4 path still gets a progressive source.
        assertTrue(sources.createMediaSource("http://h/olive.mp4", false, false, false, null) instanceof ProgressiveMediaSource);
        assertTrue(sources.createMediaSource("http://h/live/index.m3u8", false, false, false, null) instanceof HlsMediaSource);
    }

    @Test
    public void systemEngineReportsPreparedAgainAfterAReset() throws Exception {
        ExoMediaPlayer player = new ExoMediaPlayer(context);
        AtomicInteger prepared = new AtomicInteger();
        player.setOnPreparedListener(mp -> prepared.incrementAndGet());
        // Volume and speed before prepare have no player to go to yet.
        player.setVolume(0f, 0f);
        player.setPlaybackParameters(1.5f, 1f);
        player.setDataSource(sampleUrl);
        player.prepareAsync();
        await(() -> prepared.get() == 1);
        // After reset a new data source and a new prepareAsync must fire onPrepared a second time.
        player.reset();
        player.setDataSource(sampleUrl);
        player.prepareAsync();
        await(() -> prepared.get() == 2);
        player.release();
    }

    @Test
    public void vlcEngineListsAndSelectsTheFileTracks() throws Exception {
        AtomicBoolean prepared = new AtomicBoolean();
        IjkVideoView view = open(sampleUrl, MediaUtils.getPlayerType(sampleUrl, null, "vlc"), prepared);
        assertTrue(view.getMediaPlayer() instanceof VlcMediaPlayer);
        // The duration is compared only once both the prepared callback and a positive duration
        // are in.
        await(() -> prepared.get() && view.getDuration() > 0);
        assertEquals(2500, view.getDuration(), 100);

        ITrackInfo[] tracks = view.getTrackInfo();
        // The list is expected to hold the file's three tracks in the order audio, video,
        // subtitle.
        assertEquals(3, tracks.length);
        assertEquals(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, tracks[0].getTrackType());
        assertEquals(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, tracks[1].getTrackType());
        assertEquals(ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, tracks[2].getTrackType());
        VlcMediaPlayer vlc = (VlcMediaPlayer) view.getMediaPlayer();
        // getSelectedTrack returns indexes into that list: audio is 0 and video is 1.
        assertEquals(0, vlc.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        assertEquals(1, vlc.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        // The SPU stays off: picking the subtitle track turns it off rather than on.
        view.selectTrack(2);
        // A result of -1 means no subtitle track is selected.
        assertEquals(-1, vlc.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE));

        long before = view.getCurrentPosition();
        // Advancing the looper 500 ms must move the position forward, which shows playback is
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.getCurrentPosition() > before);
        view.pause();
        assertFalse(view.isPlaying());
    }
}
