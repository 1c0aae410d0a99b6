/*
 * Drives the live-TV player and the catch-up screen end to end under Robolectric on a
 * television-sized landscape configuration. Each test talks to a local backend stub started for
 * that test. A screen is opened either from Home through openFromHome, which also checks the
 * Intent Home starts, or directly through start. Both record the controller in screen, so tearDown
 * can close it along with whatever stub is held in backend. poll waits for asynchronous loading by
 * advancing the main looper's fake clock in small steps, and key and click drain the looper after
 * each input so that assertions see its effects.
 */
package com.dravovo.yunvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovo.yunvd.application.MyApplication;
import com.dravovo.yunvd.tvback.TVBackActivity;
import com.dravovo.yunvd.vod.LivePlayerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.player.ExoMediaPlayer;
import backend.BackendStub;
import testutil.TestBackend;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class LiveTvTest {
    /**
     * A fresh folder per test; one test writes a broken channel file into it and hands it to the
     * stub.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStub backend;
    /**
     * Only the last screen started is kept here, and tearDown closes just that one. A test that
     * starts a second screen must close the first itself, as the unreadable-file test does.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // The null checks cover tests that fail before starting a screen or stub, and the test
        // that stops its stub itself and then sets backend to null.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // The 5000 ms bound is wall-clock time, not looper time, so a condition that never holds
        // fails after about five real seconds whatever the fake clock reads.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // the engine's loaders run on the fake clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep gives threads off the main looper time to post work that the next
            // idleFor can run.
            Thread.sleep(10);
        }
    }

    /** Starts Home, presses one of its entries and starts the screen it opens. */
    private <T extends Activity> T openFromHome(int entry, Class<T> type) throws Exception {
        // This overwrites backend, so call it at most once per test and never after starting a
        // stub by hand.
        backend = TestBackend.start(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        // The Intent is popped from Home's queue; starting the target from this exact Intent keeps
        // any extras Home put on it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the returned activity is already resumed and
        // its first load may have begun.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static String playing(IjkVideoView view) {
        // Returns null while no media player exists, which the tests use to show that nothing
        // started playing.
        return view.getMediaPlayer() == null ? null : view.getMediaPlayer().getDataSource();
    }

    private static void key(Activity activity, int code) {
        // Both the down and up events are sent so handlers acting on either one fire. The idle
        // then runs whatever they posted before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView row(ListView list, int position) {
        // Asks the adapter for a new row rather than reading a laid-out child, so the check works
        // even if the list was never measured.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_menu_item);
    }

    private static boolean highlighted(TextView row) {
        // A row marks the current choice only by its text color, so it counts as highlighted when
        // that color equals the text_focus resource.
        return row.getCurrentTextColor() == row.getResources().getColor(R.color.text_focus);
    }

    private static void click(ListView list, int position) {
        // A freshly built row is passed as the clicked view, with the position doubling as the id;
        // the idle lets the listener's posted work finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveChannelFilePlaysAndKeysChangeChannelAndLine() throws Exception {
        LivePlayerActivity live = openFromHome(R.id.home_entry_live, LivePlayerActivity.class);
        IjkVideoView video = live.findViewById(R.id.live_video_view);
        // Waits until playback has really begun, not merely until a source is set.
        poll(video::isPlaying);
        assertTrue(video.getMediaPlayer() instanceof ExoMediaPlayer);
        assertEquals(backend.baseUrl() + "/files/live_a.m3u8", playing(video));
        assertEquals("1  CCTV-1", ((TextView) live.findViewById(R.id.live_channel_info)).getText().toString());

        // DOWN moves to the next channel, whose stream is live_b. Two UPs then go from 2 back to 1
        // and wrap to channel 4, so channel keys wrap at the ends and numbering runs across
        // classes.
        key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(backend.baseUrl() + "/files/live_b.m3u8", playing(video));
        key(live, KeyEvent.KEYCODE_DPAD_UP);
        key(live, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("4  浙江卫视", ((TextView) live.findViewById(R.id.live_channel_info)).getText().toString());
        key(live, KeyEvent.KEYCODE_DPAD_DOWN);

        // OK opens the menu on the class of the playing channel. That class's channel list holds
        // two entries with CCTV-2 second, and the playing channel offers two lines.
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_menu).getVisibility());
        ListView channels = live.findViewById(R.id.live_channel_list);
        assertEquals(2, channels.getCount());
        assertEquals("CCTV-2", row(channels, 1).getText().toString());
        ListView lines = live.findViewById(R.id.live_line_list);
        assertEquals(2, lines.getCount());
        // Choosing the second line switches the stream to live_b and closes the menu at once.
        click(lines, 1);
        assertEquals(backend.baseUrl() + "/files/live_b.m3u8", playing(video));
        assertEquals(View.GONE, live.findViewById(R.id.live_menu).getVisibility());

        // Picking the second channel from the reopened menu starts CCTV-2 on live_b. The info bar
        // shows the number, two spaces, then the name.
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        click(channels, 1);
        assertEquals(backend.baseUrl() + "/files/live_b.m3u8", playing(video));
        assertEquals("2  CCTV-2", ((TextView) live.findViewById(R.id.live_channel_info)).getText().toString());
    }

    @Test
    public void menusHighlightThePlayingClassChannelAndLine() throws Exception {
        backend = TestBackend.start(RuntimeEnvironment.getApplication());
        // A channel_name extra, as a Home station slot sends, starts that channel directly instead
        // of the first one.
        LivePlayerActivity live = start(LivePlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LivePlayerActivity.class).putExtra("channel_name", "浙江卫视"));
        IjkVideoView video = live.findViewById(R.id.live_video_view);
        // Only a data source is needed here, not isPlaying.
        poll(() -> playing(video) != null);
        assertEquals(backend.baseUrl() + "/files/live_b.m3u8", playing(video));
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        ListView classes = live.findViewById(R.id.live_class_list);
        ListView channels = live.findViewById(R.id.live_channel_list);
        ListView lines = live.findViewById(R.id.live_line_list);
        // The activity's static fields record the selection; both are 1 for the named channel,
        // matching the highlighted class row and channel row checked next.
        assertEquals(1, LivePlayerActivity.menuType1Selection);
        assertEquals(1, LivePlayerActivity.selectedVideoIndex);
        assertTrue(highlighted(row(classes, 1)) && !highlighted(row(classes, 0)));
        assertTrue(highlighted(row(channels, 1)) && !highlighted(row(channels, 0)));
        // The first line is highlighted, since it is the one started by default.
        assertTrue(highlighted(row(lines, 0)));

        // another class: its channels are listed, none of them playing
        click(classes, 0);
        assertEquals("CCTV-1", row(channels, 0).getText().toString());
        // Browsing to a class without the playing channel sets selectedVideoIndex to -1, so no
        // channel row is highlighted.
        assertEquals(-1, LivePlayerActivity.selectedVideoIndex);
        assertTrue(highlighted(row(classes, 0)) && !highlighted(row(channels, 0)) && !highlighted(row(channels, 1)));
    }

    @Test
    public void unreadableChannelFileLeavesAnEmptyListAndAToast() throws Exception {
        File data = tmp.newFolder();
        // The file is cut off inside a channel tag, so it cannot be parsed as XML.
        Files.write(new File(data, "live_channels.xml").toPath(),
                "<tvlist><class classname=\"央视\"><channel name=".getBytes(StandardCharsets.UTF_8));
        // The backend.data property points the stub at this folder. Clearing it in finally right
        // after start keeps it from reaching later stubs.
        System.setProperty("backend.data", data.getPath());
        try {
            backend = TestBackend.start(RuntimeEnvironment.getApplication());
        } finally {
            System.clearProperty("backend.data");
        }
        // An empty Intent carries no channel_name, so the screen takes its default path.
        LivePlayerActivity live = start(LivePlayerActivity.class, new Intent());
        poll(() -> ShadowToast.getLatestToast() != null);
        assertEquals("频道列表读取失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
        // Keys must not throw on an empty list. OK still opens the menu, whose channel list is
        // empty.
        key(live, KeyEvent.KEYCODE_DPAD_DOWN);
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, ((ListView) live.findViewById(R.id.live_channel_list)).getCount());
        assertNull(playing(live.findViewById(R.id.live_video_view)));
        // This screen is closed by hand because start below replaces screen, and tearDown would
        // then only close the second one.
        screen.pause().stop().destroy();

        // no answer and no stored file
        backend.stop();
        // Cleared so tearDown does not stop the same stub twice.
        backend = null;
        // Drops the first toast so the poll below waits for a new one.
        ShadowToast.reset();
        // Deleting TVLIVE from app storage leaves no stored list for the second start to fall back
        // on.
        live.getFileStreamPath("TVLIVE").delete();
        live = start(LivePlayerActivity.class, new Intent());
        poll(() -> ShadowToast.getLatestToast() != null);
        assertNull(playing(live.findViewById(R.id.live_video_view)));
    }

    @Test
    public void catchUpPlaysInThePreviewThenFullScreen() throws Exception {
        TVBackActivity tvBack = openFromHome(R.id.home_entry_tvback, TVBackActivity.class);
        ListView channels = tvBack.findViewById(R.id.tvback_channel_list);
        ListView programs = tvBack.findViewById(R.id.tvback_program_list);
        // The channel list and the initially shown programme list arrive asynchronously, each with
        // two entries from the stub.
        poll(() -> channels.getCount() == 2 && programs.getCount() == 2);
        TextView channel = channels.getAdapter().getView(1, null, channels).findViewById(R.id.tv_back_channel_item_text);
        assertEquals("湖南卫视", channel.getText().toString());

        // A null view is passed, so the item-click handler must work from the position alone.
        programs.performItemClick(null, 0, 0);
        MyApplication app = (MyApplication) tvBack.getApplication();
        // The first click only previews. The application's playing key becomes KEY_PREFIX plus the
        // programme's start time and name, and the stream plays in the small video view.
        assertEquals(TVBackActivity.KEY_PREFIX + "08:00朝闻天下", app.getPlayingKey());
        IjkVideoView video = tvBack.findViewById(R.id.tvback_video_view);
        assertEquals(backend.baseUrl() + "/files/live_a.m3u8", playing(video));
        View playingRow = programs.getAdapter().getView(0, null, programs);
        // The playing row gains a suffix after its name and the onplay icon, while the other row
        // keeps its plain name.
        assertEquals("朝闻天下      （再次点击全屏显示）", ((TextView) playingRow.findViewById(R.id.tv_back_name)).getText().toString());
        assertEquals(R.drawable.onplay, shadowOf(((android.widget.ImageView) playingRow.findViewById(R.id.tv_back_log))
                .getDrawable()).getCreatedFromResId());
        View otherRow = programs.getAdapter().getView(1, null, programs);
        assertEquals("新闻30分", ((TextView) otherRow.findViewById(R.id.tv_back_name)).getText().toString());

        // A second click on the playing programme hides the lists and widens the video to
        // MATCH_PARENT; BACK restores the lists.
        programs.performItemClick(null, 0, 0);
        assertEquals(View.GONE, tvBack.findViewById(R.id.tvback_lists).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        key(tvBack, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, tvBack.findViewById(R.id.tvback_lists).getVisibility());

        // Picking the other channel reloads the programme list, which holds one entry for that
        // channel.
        click(channels, 1);
        poll(() -> programs.getCount() == 1);
    }
}
