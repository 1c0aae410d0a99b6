/*
 * Drives VideoPlayerActivity on a landscape TV configuration against a local stub backend that is
 * started fresh for each test. Each test opens the activity with an episode id and a playback
 * engine; the id chooses which reply the backend sends. The test then polls waitFor, which drains
 * the main looper so that results posted by background threads get applied. Assertions read the
 * activity's fields directly: play URL, player type, headers, proxy state and subtitle rows.
 * Toasts, the history database and the seek bar's rendered pixels are checked as well.
 */
package com.dravovo.yunvd.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ByteRangeUtils;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.UrlResolver;
import com.dravovo.yunvd.view.ProxyBufferSegmentSeekBar;
import com.dravovo.yunvd.vod.db.Album;
import com.dravovo.yunvd.vod.domain.SubtitleMenuEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoadingDialog;
import backend.BackendStub;
import record.RecordDbHelper;
import testutil.TestBackend;

/**
 * The television qualifiers let the activity load its TV layout and respond to D-pad keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class VideoPlayerTest {
    private Context app;
    private BackendStub backend;
    private String media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = TestBackend.start(app);
        // Every episode that plays correctly ends up at this file, so it is the expected final URL
        // throughout.
        media = backend.baseUrl() + "/files/sample.mp4";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<VideoPlayerActivity> open(String episodeId, String engine) {
        // The engine preference is stored before the activity is built, because the activity reads
        // it while it starts up.
        MediaUtils.setPlaybackEngine(app, engine);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("vod_link", "1001")
                .putExtra("vod_title", "长街追光").putExtra("vod_pic", "vod_poster_1.png")
                .putExtra("episode_id", episodeId).putExtra("episode_title", "第1集").putExtra("episode_index", 0);
        // setup runs create, start and resume, so the episode request is already in flight when
        // this returns.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Work on background threads finishes at unpredictable times. Each pass runs pending
        // main-looper tasks, then sleeps briefly so the other threads can progress. A 15 s
        // deadline turns a stall into a named failure.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The message is read from the custom toast view. An empty string when no toast has
        // appeared yet lets callers compare with equals safely.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void episodePlaysItsUrlOrTheFirstReachableCandidateAndIsSavedToHistory() throws Exception {
        ActivityController<VideoPlayerActivity> controller = open("1001-1", "system");
        VideoPlayerActivity single = controller.get();
        waitFor("single url", () -> single.playUrl != null);
        // The loading dialog was shown for the request and is gone once the episode came.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog must be the loading dialog, dismissed once the episode reply has been
        // handled.
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
        assertEquals(media, single.playUrl);
        // Type 3 is what MediaUtils returns for the system engine on a plain HTTP file.
        assertEquals(3, single.playerType);
        waitFor("prepared", () -> single.player.getDuration() > 0);
        assertTrue(((TextView) single.findViewById(R.id.player_title)).getText().toString().contains("第1集  [高清]"));
        // Row 0 is always the "off" entry, and the three external files follow it.
        assertEquals(0, row(single, "关闭字幕"));
        assertTrue(row(single, "中文 (SRT)") > 0 && row(single, "English (VTT)") > 0 && row(single, "特效 (ASS)") > 0);

        // Pausing writes the history record: the album link and the episode title as its state.
        controller.pause();
        Album saved = RecordDbHelper.getInstance(app).queryRecords(Constant.TYPE_LS).get(0);
        assertEquals("1001", saved.getAlbumLink());
        assertEquals("第1集", saved.getAlbumState());

        // "1001-2" lists a missing file before the real one: the probe skips it.
        VideoPlayerActivity multi = open("1001-2", "system").get();
        waitFor("probed url", () -> multi.playUrl != null);
        assertEquals(media, multi.playUrl);
    }

    @Test
    public void dpadPausesResumesAndSeeksAndTheStreamTextTrackIsListed() throws Exception {
        VideoPlayerActivity a = open("1001-1", "system").get();
        waitFor("prepared", () -> a.player != null && a.player.getDuration() > 0);
        // The sample lasts about 2.5 s. The time label truncates it to 00:00:02.
        assertTrue(a.player.getDuration() >= 2400 && a.player.getDuration() <= 2600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) a.findViewById(R.id.player_time)).getText().toString().endsWith("/ 00:00:02"));
        // Row 1 is the text track found in the stream itself, labelled with its index and
        // language.
        assertEquals("内置字幕 1 (zh)", a.subtitleEntries.get(1).title);

        assertTrue(a.player.isPlaying());
        // Centre toggles play and pause. While paused, the right key is expected to land at 1500
        // ms and the left key to return to 0.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(a.player.isPlaying());
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1500, a.player.getCurrentPosition());
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, a.player.getCurrentPosition());
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor("resumed", () -> a.player.isPlaying());
        // The menu key opens the subtitle menu.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_subtitle_menu).getVisibility());
    }

    @Test
    public void episodeRepliesOfEveryShapeReachPlayEpisodeAndBadOnesToast() throws Exception {
        RecordDbHelper records = RecordDbHelper.getInstance(app);
        // A record at episode 2, 9000 ms, is saved first so the test can show that failed episodes
        // leave it alone.
        records.saveRecord(Constant.TYPE_LS, new Album("1001", "长街追光", "", "第2集", 9000));
        ActivityController<VideoPlayerActivity> emptyController = open("bad-empty-url", "system");
        VideoPlayerActivity empty = emptyController.get();
        // A reply with an empty URL and a reply that cannot be parsed each raise their own toast
        // and leave playUrl null.
        waitFor("empty url toast", () -> "播放地址为空".equals(toastText()));
        assertNull(empty.playUrl);
        ActivityController<VideoPlayerActivity> brokenController = open("bad-reply", "system");
        VideoPlayerActivity broken = brokenController.get();
        waitFor("broken reply toast", () -> "解析剧集失败".equals(toastText()));
        assertNull(broken.playUrl);
        // Episodes that never played leave the resume point as it was.
        emptyController.pause();
        brokenController.pause();
        assertEquals("第2集", records.queryRecords(Constant.TYPE_LS).get(0).getAlbumState());
        assertEquals(9000, records.queryRecords(Constant.TYPE_LS).get(0).getPositionMs());

        // The listener is driven directly with five reply shapes, each nesting the URL at a
        // different depth. The last one has spaces around it that must be trimmed. Reply i must
        // yield the file named by letter 'a' + i.
        EpisodeResponseListener listener = new EpisodeResponseListener(broken);
        String[] shapes = {"{\"responseData\":{\"episode\":{\"url\":\"/sdcard/a.mp4\"}}}",
                "{\"responseData\":{\"data\":{\"url\":\"/sdcard/b.mp4\"}}}", "{\"responseData\":{\"url\":\"/sdcard/c.mp4\"}}",
                "{\"data\":{\"url\":\"/sdcard/d.mp4\"}}", "{\"url\":\" /sdcard/e.mp4 \"}"};
        for (int i = 0; i < shapes.length; i++) {
            listener.onResponse(shapes[i]);
            assertEquals("/sdcard/" + (char) ('a' + i) + ".mp4", broken.playUrl);
        }
        // Both '#' and '|' separate candidate URLs; spaces are trimmed, and the empty piece after
        // the trailing '|' is dropped.
        assertEquals(Arrays.asList("http://a/1.mp4", "http://b/2.mp4"), VideoPlayerActivity.splitEpisodeUrls(" http://a/1.mp4 # http://b/2.mp4|"));
    }

    @Test
    public void engineChoiceFollowsTheSettingAndTheUrlKind() {
        MediaUtils.setPlaybackEngine(app, "vlc");
        assertEquals("vlc", MediaUtils.getPlaybackEngine(app));
        // Type 5 means VLC. It is chosen for HTTP and local files when the engine setting is
        // "vlc".
        assertEquals(5, MediaUtils.getPlayerType(media, "vod", "vlc"));
        assertEquals(5, MediaUtils.getPlayerType("/sdcard/a.mkv", "vod", "vlc"));
        assertEquals(3, MediaUtils.getPlayerType(media, "vod", "system"));
        // HLS and live never go to VLC.
        assertEquals(3, MediaUtils.getPlayerType("http://h/index.m3u8?t=1", "vod", "vlc"));
        assertEquals(3, MediaUtils.getPlayerType("http://h/a.mp4", "live", "vlc"));
        assertEquals(3, MediaUtils.getPlayerType("rtsp://h/a", "vod", "vlc"));
        // The scheme check ignores case and leading spaces.
        assertTrue(MediaUtils.isHttpUrl(" HTTPS://h/a") && !MediaUtils.isHttpUrl("ftp://h/a"));
        assertTrue(MediaUtils.isLocalPath("file:///a.mp4") && !MediaUtils.isLocalPath("a.mp4"));
        // A URL whose path ends in M3U8 in any letter case, even with a query after it, is not
        // direct.
        assertTrue(UrlResolver.isDirectHttpUrl(media) && !UrlResolver.isDirectHttpUrl("http://h/x.M3U8?a=b"));
    }

    @Test
    public void redirectsAreFollowedWithTheEpisodeHeaders() throws Exception {
        // "1002-1" redirects three times and only with its cookie.
        VideoPlayerActivity a = open("1002-1", "system").get();
        waitFor("resolved url", () -> a.playUrl != null);
        // The episode's Cookie, Referer and User-Agent are sent on every hop, which this redirect
        // chain needs to reach the media file.
        assertEquals(media, a.resolvedUrl);
        assertEquals(media, a.playUrl);
        assertEquals("sid=7", a.playHeaders.get("Cookie"));
        assertEquals("https://vod.example/", a.playHeaders.get("Referer"));
        assertEquals("YunVD-Player", a.playHeaders.get("User-Agent"));

        String chain = backend.baseUrl() + "/api/vod/episode/redirect?hops=6&to=/files/sample.mp4";
        // With six hops queued, the resolver returns an intermediate URL still carrying hops=1, so
        // it stops before the chain ends.
        assertTrue(UrlResolver.resolveUrl(chain, new HashMap<>()).contains("hops=1&"));
        String guarded = backend.baseUrl() + "/api/vod/episode/redirect?hops=0&cookie=x&to=/files/sample.mp4";
        // Null headers are accepted. A redirect that needs a cookie the caller lacks leaves the
        // input URL unchanged.
        assertEquals(guarded, UrlResolver.resolveUrl(guarded, null));
    }

    @Test
    public void proxySessionsApplyOnlyForTheLatestRequest() throws Exception {
        VideoPlayerActivity a = open("1001-1", "vlc").get();
        waitFor("proxy session", () -> a.playUrl != null);
        assertEquals(5, a.playerType);
        // The first request has id 1. Proxy tasks carry the id they were started for, and results
        // are applied only when that id is still current.
        assertEquals(1, a.activeRequestId);
        assertTrue(a.proxyUrl.startsWith("http://127.0.0.1:"));
        assertEquals(a.proxyUrl, a.playUrl);

        String current = a.proxyUrl;
        // A task tagged with an older id is built by hand. Both its success and its failure
        // callback must leave the current proxy URL untouched.
        ProxyCreateTask stale = new ProxyCreateTask(a, media, new HashMap(), 0, 10, a.activeRequestId - 1);
        new ProxySessionReadyTask(stale, "http://127.0.0.1:9/stale").run();
        new ProxyInitFailedTask(stale).run();
        assertEquals(current, a.proxyUrl);

        // A failing upstream for the latest request resets the proxy state and tells the user.
        new ProxyCreateTask(a, backend.baseUrl() + "/files/missing.mp4", new HashMap(), 0, 10, ++a.activeRequestId).run();
        waitFor("proxy failure toast", () -> "播放代理初始化失败".equals(toastText()));
        assertNull(a.proxyUrl);
    }

    @Test
    public void vlcOpensAtTheResumePosition() throws Exception {
        // The saved resume point of 1500 ms is where VLC must start.
        RecordDbHelper.getInstance(app).saveRecord(Constant.TYPE_LS, new Album("1001", "长街追光", "", "第1集", 1500));
        long opened = SystemClock.uptimeMillis();
        VideoPlayerActivity a = open("1001-1", "vlc").get();
        waitFor("vlc plays", () -> a.player != null && a.player.isPlaying());
        // Frames the screen draws move Robolectric's clock, and VLC plays on from where it opened.
        long position = a.player.getCurrentPosition();
        // The position can only have advanced by the uptime that passed since the activity opened,
        // which gives the upper bound.
        assertTrue(position + " ms", position >= 1500 && position <= 1500 + SystemClock.uptimeMillis() - opened);
    }

    @Test
    public void vlcListsTheTextTrackOnceItPlaysAndTheBridgeShowsIt() throws Exception {
        VideoPlayerActivity a = open("1001-1", "vlc").get();
        waitFor("vlc plays", () -> a.player != null && a.player.isPlaying());
        KeyEvent center = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // Pausing and resuming makes VLC list the stream's text track; the test expects it to
        // appear once, not once per start.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, center);
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, center);
        waitFor("vlc plays again", () -> a.player.isPlaying());
        // "Off", the text track once, the three external files.
        assertEquals(5, a.subtitleEntries.size());
        assertEquals(SubtitleMenuEntry.KIND_EMBEDDED, a.subtitleEntries.get(1).kind);
        a.chooseSubtitle(1);
        long end = System.currentTimeMillis() + 15000;
        while (!a.subtitleView.getText().toString().startsWith("embedded")) {
            assertTrue("timed out waiting for the bridge's text", System.currentTimeMillis() < end);
            // idleFor advances the looper clock as well as running tasks, which the bridge needs
            // before it shows timed text.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    @Test
    public void externalSubtitlesLoadDropStaleResultsAndReportFailures() throws Exception {
        VideoPlayerActivity a = open("1001-1", "system").get();
        waitFor("playback", () -> a.playUrl != null);
        // SRT is chosen and then VTT straight away, so the SRT download is superseded while it is
        // still loading.
        a.chooseSubtitle(row(a, "中文 (SRT)"));
        a.chooseSubtitle(row(a, "English (VTT)"));
        // The test waits until no thread named subtitle-load is alive, so both downloads have
        // finished before their results are judged.
        waitFor("subtitle threads", () -> a.subtitlesEnabled && !subtitleThreadAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // The SRT result (row 1) came for a superseded request; the VTT row stays on.
        assertEquals(row(a, "English (VTT)"), VideoPlayerActivity.selectedSubtitleIndex);
        // Cues are chosen by position: 500 ms falls in the first cue, 1250 ms in the gap between
        // cues, and 2000 ms in the second cue.
        a.syncSubtitles(500);
        assertEquals("First line", a.subtitleView.getText().toString());
        a.syncSubtitles(1250);
        assertEquals("", a.subtitleView.getText().toString());
        a.syncSubtitles(2000);
        assertEquals("Second line", a.subtitleView.getText().toString());

        VideoPlayerActivity bad = open("bad-subtitles", "system").get();
        waitFor("playback", () -> bad.playUrl != null);
        bad.chooseSubtitle(row(bad, "无效地址"));
        waitFor("download failure", () -> "字幕下载失败".equals(toastText()));
        // After a download failure and then a parse failure, subtitles are off and the selection
        // falls back to row 0.
        bad.chooseSubtitle(row(bad, "不是字幕"));
        waitFor("parse failure", () -> toastText().startsWith("字幕解析失败"));
        assertFalse(bad.subtitlesEnabled);
        assertEquals(0, VideoPlayerActivity.selectedSubtitleIndex);
    }

    private static int row(VideoPlayerActivity a, String title) {
        for (int i = 0; i < a.subtitleEntries.size(); i++) {
            if (title.equals(a.subtitleEntries.get(i).title)) {
                return i;
            }
        }
        // Throwing an AssertionError makes a missing row fail the test with its title instead of
        // returning an index.
        throw new AssertionError("no subtitle row " + title);
    }

    private static boolean subtitleThreadAlive() {
        // Subtitle loading is observed through its thread name, since the test has no other handle
        // on that thread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("subtitle-load".equals(t.getName()) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seekBarDrawsBufferedSpansAheadOfThePlayheadOnAHairline() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_video_player, null);
        ProxyBufferSegmentSeekBar bar = root.findViewById(R.id.player_seekbar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 24);
        bar.setMax(1000);
        // The playhead sits at 400/1000, which is 0.4 of the track. Buffered spans cover 0.25–0.5
        // and 0.7–0.8.
        bar.setProgress(400);
        List<ByteRangeUtils.Segment> spans = Arrays.asList(new ByteRangeUtils.Segment(0.25f, 0.5f), new ByteRangeUtils.Segment(0.7f, 0.8f));
        bar.setBufferedTimelineSegments(spans);
        Bitmap bitmap = Bitmap.createBitmap(600, 24, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int buffer = activity.getColor(R.color.player_seekbar_buffer);
        float left = bar.getPaddingLeft();
        // A fraction f maps to pixel x = left + track * f, so the checks follow the bar's padding.
        float track = 600 - left - bar.getPaddingRight();
        int y = 12;
        // At 0.47, inside the first span and past the playhead, the buffer colour shows. At 0.75
        // the second span shows it too.
        assertEquals(buffer, bitmap.getPixel((int) (left + track * 0.47f), y));
        assertEquals(buffer, bitmap.getPixel((int) (left + track * 0.75f), y));
        // Behind the playhead the progress line shows; between spans and off the hairline nothing.
        assertEquals(activity.getColor(R.color.white), bitmap.getPixel((int) (left + track * 0.3f), y));
        assertFalse(buffer == bitmap.getPixel((int) (left + track * 0.6f), y));
        // Five pixels above the centre row lies outside the hairline and must stay fully
        // transparent.
        assertEquals(0, bitmap.getPixel((int) (left + track * 0.75f), y - 5));
    }
}
