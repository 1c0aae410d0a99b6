/*
 * Checks the settings screens reached from Home. It covers which screen each tile opens and how
 * preferences change the tile layout. It also covers the playback settings screen and the
 * StreamSettings clamping and formatting behind it, the wallpaper choice, the clearing actions,
 * and remote APK install over a local HTTP server. Tests share preferences, the record database
 * and the application's started-activity queue, so the test that changes tile preferences restores
 * them in finally. The helpers drain or advance the main looper so work posted by loaders or the
 * server thread runs before assertions, and the upload helpers build requests by hand so the
 * server's handling of both raw and multipart bodies is exercised.
 */
package com.dravovo.yunvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.StreamSettings;
import com.dravovo.yunvd.vod.db.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import record.RecordDbHelper;
import testutil.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SettingsScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    private static void poll(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 500 passes advances the fake clock 50 ms and sleeps 20 ms of real time.
        // The final assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() {
        // Reads the application's queue rather than one activity's, so it sees starts from any
        // screen. Each call removes the Intent it returns and gives null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets Home finish work posted during creation before a test clicks its tiles.
        idle();
        return home;
    }

    private static String toastText() {
        // Toasts use a custom layout, so the message is read from its toast_text view. The result
        // is null when no toast has been shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static byte[] resource(String name) throws Exception {
        // A missing file gives a null stream, and readAllBytes then throws.
        try (InputStream in = SettingsScreensTest.class.getResourceAsStream("/settings/" + name)) {
            return in.readAllBytes();
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // For status 400 and above getInputStream throws, so the error stream is read instead;
        // callers can then compare failure bodies too.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Posts a file as its body, as curl --data-binary @file does. */
    private static String uploadRaw(byte[] body) throws Exception {
        // The server listens on SettingRemoteActivity.PORT on the loopback address, so that
        // activity must be running before this is called.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SettingRemoteActivity.PORT + "/upload.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            // Closing the stream sends the whole body before the response is read.
            out.write(body);
        }
        return read(c);
    }

    /** Posts the APK as curl -F file=@pushed.apk does. */
    private static String upload(byte[] apk) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SettingRemoteActivity.PORT + "/upload.action").openConnection();
        c.setDoOutput(true);
        // The boundary in the header lacks the two leading dashes that each delimiter line in the
        // body carries, as multipart requires.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=----x7");
        try (OutputStream out = c.getOutputStream()) {
            // A plain note field comes before the file part, so the upload only succeeds if the
            // server skips parts that are not the file.
            out.write(("------x7\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n------x7\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"pushed.apk\"\r\n"
                    + "Content-Type: application/vnd.android.package-archive\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(apk);
            // The last delimiter ends with two extra dashes, which closes the body.
            out.write("\r\n------x7--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeActivity home = home();
        // Tiles and screens are parallel arrays: the tile at index i must start the class at index
        // i.
        int[] tiles = {R.id.setting_iv_remote, R.id.setting_iv_play, R.id.setting_iv_clean, R.id.setting_iv_wallpaper,
                R.id.setting_iv_other, R.id.setting_iv_act, R.id.setting_iv_about};
        Class<?>[] screens = {SettingRemoteActivity.class, SettingPlayActivity.class, ClearActivity.class,
                SettingWallpaperActivity.class, OtherActivity.class, SettingActActvity.class, AboutActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(home.findViewById(tiles[i]).performClick());
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        try {
            // The network tile starts nothing until login_type is 2; before that it only shows the
            // Not_yet_activated toast.
            home.findViewById(R.id.setting_iv_network).performClick();
            assertNull(nextStarted());
            assertEquals(home.getString(R.string.Not_yet_activated), toastText());
            PreferenceStore.putInt(home, "login_type", 2);
            home.findViewById(R.id.setting_iv_network).performClick();
            assertEquals(SettingInvActivity.class.getName(), nextStarted().getComponent().getClassName());

            // With Settings_page set to 1, a freshly built Home lays out the tiles differently, so
            // the same ids open other screens; for example, setting_iv_play opens ClearActivity.
            PreferenceStore.putInt(home, "Settings_page", 1);
            HomeActivity alt = home();
            int[] altTiles = {R.id.setting_iv_play, R.id.setting_iv_wallpaper, R.id.setting_iv_remote, R.id.setting_iv_act};
            Class<?>[] altScreens = {ClearActivity.class, SettingActActvity.class, SettingPlayActivity.class, AboutActivity.class};
            for (int i = 0; i < altTiles.length; i++) {
                alt.findViewById(altTiles[i]).performClick();
                assertEquals(altScreens[i].getName(), nextStarted().getComponent().getClassName());
            }
        } finally {
            // Both values go back to 0 so later tests build Home with the default layout and
            // access.
            PreferenceStore.putInt(home, "login_type", 0);
            PreferenceStore.putInt(home, "Settings_page", 0);
        }
    }

    @Test
    public void playSettingsStepIsStoredAndShown() {
        SettingPlayActivity screen = Robolectric.buildActivity(SettingPlayActivity.class).setup().get();
        idle();
        // The engine line shows the VOD engine; OK switches it.
        TextView engine = screen.findViewById(R.id.play_setting_engine);
        assertEquals(screen.getString(R.string.play_setting_engine, "VLC"), engine.getText().toString());
        assertTrue(engine.requestFocus());
        // The engine line needs focus for the center key to reach it, and both halves of the press
        // are sent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("system", MediaUtils.getPlaybackEngine(screen));
        assertEquals(screen.getString(R.string.play_setting_engine, "系统"), engine.getText().toString());
        // The row starts at 45 seconds, and one right press on the focused row stores 75, a step
        // of 30. The value is shown in minutes and seconds.
        View systemRow = screen.findViewById(R.id.prebuffer_row_rnv);
        TextView systemValue = systemRow.findViewById(R.id.prebuffer_row_value);
        assertEquals("45秒", systemValue.getText().toString());
        assertTrue(systemRow.requestFocus());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(75, StreamSettings.getRnvPrebufferSec(screen));
        assertEquals("1分15秒", systemValue.getText().toString());
        // Each change is saved at once, and the hint line confirms it.
        assertEquals(screen.getString(R.string.play_setting_saved), ((TextView) screen.findViewById(R.id.play_setting_hint)).getText().toString());

        // The proxy rows are only shown on the VLC tab, so that tab is opened first.
        screen.findViewById(R.id.prebuffer_tab_vlc).performClick();
        View concurrent = screen.findViewById(R.id.prebuffer_row_proxy_concurrent);
        assertTrue(concurrent.isShown());
        concurrent.findViewById(R.id.prebuffer_row_minus).performClick();
        // Minus lowers the chunk count by one from DEFAULT_CONCURRENT, and the row shows the new
        // number.
        assertEquals(StreamSettings.DEFAULT_CONCURRENT - 1, StreamSettings.getConcurrentChunks(screen));
        assertEquals(String.valueOf(StreamSettings.DEFAULT_CONCURRENT - 1),
                ((TextView) concurrent.findViewById(R.id.prebuffer_row_value)).getText().toString());
        View seek = screen.findViewById(R.id.prebuffer_row_proxy_seek);
        seek.findViewById(R.id.prebuffer_row_plus).performClick();
        // Plus on the seek row moves the strategy from its default to fast.
        assertEquals("fast", StreamSettings.getSeekStrategy(screen));
    }

    @Test
    public void streamSettingsClampAndFormat() {
        Context c = app();
        // Setters return the value they stored after clamping, so the return can be compared
        // directly with the limit constants.
        assertEquals(StreamSettings.MAX_RNV_SEC, StreamSettings.setRnvPrebufferSec(c, 10000));
        assertEquals(StreamSettings.MAX_RNV_SEC, StreamSettings.getRnvPrebufferSec(c));
        assertEquals(StreamSettings.MIN_VLC_SEC, StreamSettings.setVlcPrebufferSec(c, -5));
        assertEquals(StreamSettings.MIN_CONCURRENT, StreamSettings.setConcurrentChunks(c, 0));
        assertEquals(StreamSettings.MAX_AHEAD_SEC, StreamSettings.setAheadSec(c, 9999));
        // A null seek strategy is stored as stable.
        assertEquals("stable", StreamSettings.setSeekStrategy(c, null));
        assertFalse(StreamSettings.setFileCacheEnabled(c, false) || StreamSettings.isFileCacheEnabled(c));
        // Under a minute shows seconds only, whole minutes drop the seconds part, and mixed values
        // show both, as when 90 splits into one minute and thirty seconds.
        assertEquals("45秒", StreamSettings.formatDuration(45));
        assertEquals("1分30秒", StreamSettings.formatDuration(90));
        assertEquals("2分", StreamSettings.formatDuration(120));
        // For zero, a typical and an oversized input, the four values keep their order. Entries 2
        // and 3 never exceed entry 0, entry 0 never exceeds entry 1, and entry 2 is never
        // negative.
        for (int sec : new int[] {0, 45, 100000}) {
            int[] ms = StreamSettings.buildBufferDurationsMs(sec);
            assertTrue(ms[2] <= ms[0] && ms[3] <= ms[0] && ms[0] <= ms[1] && ms[2] >= 0);
        }
        // Zero seconds is raised to MIN_RNV_SEC before conversion, so entry 0 is that minimum
        // times 1000 ms.
        assertEquals(StreamSettings.MIN_RNV_SEC * 1000, StreamSettings.buildBufferDurationsMs(0)[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's graphics mode
    public void choosingAWallpaperStoresItAndHomeShowsIt() throws Exception {
        // The stub serves the wallpaper list and its image files, and it is stopped in finally
        // even when an assertion fails.
        BackendStub backend = TestBackend.start(app());
        try {
            SettingWallpaperActivity screen = Robolectric.buildActivity(SettingWallpaperActivity.class).setup().get();
            GridView grid = screen.findViewById(R.id.wallpaper_gv);
            // The grid gets its adapter only after the list request returns, holding three
            // wallpapers.
            poll(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
            ImageView thumb = grid.getChildAt(0).findViewById(R.id.tvs_item_img_iv);
            // Waiting for the first thumbnail to decode makes sure images are loading before one
            // is chosen.
            poll(() -> thumb.getDrawable() instanceof BitmapDrawable);
            grid.performItemClick(null, 1, 1);
            // The choice is stored under wallpaperFileName in the shenma preferences without
            // blocking the click, hence the poll.
            SharedPreferences prefs = app().getSharedPreferences("shenma", Context.MODE_PRIVATE);
            poll(() -> "wallpaper_green.png".equals(prefs.getString("wallpaperFileName", "")));
            assertEquals(screen.getString(R.string.wallpaper_set), toastText());

            // A newly built Home reads the stored wallpaper at creation and sets it as its root
            // background; the width must match the chosen file's decoded bitmap.
            View root = home().findViewById(R.id.home_root);
            assertTrue(root.getBackground() instanceof BitmapDrawable);
            assertEquals(64, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void clearActionsEmptyWhatTheyName() throws Exception {
        RecordDbHelper records = RecordDbHelper.getInstance(app());
        // One record of each type 0, 1 and 2 is saved, so each action's reach shows in which
        // records survive.
        for (int type = 0; type <= 2; type++) {
            records.saveRecord(type, new Album("link" + type, "片名" + type, "", "第1集", 1000));
        }
        File cached = new File(app().getCacheDir(), "img/poster.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SharedPreferences prefs = app().getSharedPreferences("shenma", Context.MODE_PRIVATE);
        // commit writes synchronously, so the screen sees the stored name when it starts.
        prefs.edit().putString("wallpaperFileName", "wallpaper_blue.png").commit();

        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();
        // The play-record action empties type 2 only, and type 0 keeps its record.
        screen.findViewById(R.id.clear_setting_content_playratio).performClick();
        assertTrue(records.queryRecords(2).isEmpty());
        assertEquals(1, records.queryRecords(0).size());
        assertEquals(screen.getString(R.string.Playback_record_cleaning_successful), toastText());

        // The data-cache action removes files under the cache directory, including the nested img
        // file.
        screen.findViewById(R.id.clear_setting_other).performClick();
        assertFalse(cached.exists());
        assertEquals(screen.getString(R.string.Data_cache_cleaning_successful), toastText());

        // Clear-all empties type 0 and resets the wallpaper name to an empty string, yet type 1
        // keeps its record.
        screen.findViewById(R.id.all_cache_clear_tv).performClick();
        assertTrue(records.queryRecords(0).isEmpty());
        assertEquals(1, records.queryRecords(1).size());
        assertEquals("", prefs.getString("wallpaperFileName", null));
        assertEquals(screen.getString(R.string.Cleanup_successful), toastText());
    }

    @Test
    public void remoteInstallServesThePageAndInstallsAnUpload() throws Exception {
        TestBackend.forgetFileProviderRoots();
        ActivityController<SettingRemoteActivity> controller = Robolectric.buildActivity(SettingRemoteActivity.class).setup();
        SettingRemoteActivity screen = controller.get();
        // The upload runs on its own thread because it blocks until the server answers. The server
        // only answers after the install outcome, which needs this thread to keep running the main
        // looper.
        ExecutorService phone = Executors.newSingleThreadExecutor();
        try {
            HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + SettingRemoteActivity.PORT + "/").openConnection();
            // The root path serves the upload page, whose form posts to /upload.action.
            assertTrue(read(page).contains("/upload.action"));

            byte[] apk = resource("pushed.apk");
            Future<String> reply = phone.submit(() -> upload(apk));
            Intent install = null;
            // Up to 200 passes of 20 ms wait for the server to hand over the file and start the
            // installer.
            for (int i = 0; i < 200 && install == null; i++) {
                idle();
                install = shadowOf(screen.getApplication()).getNextStartedActivity();
                if (install == null) Thread.sleep(20);
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("Pushed开始安装!", toastText());

            // The package-added broadcast reports the install as finished; only then does the
            // server reply with installation true, and the toast names the package.
            screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.pushed")));
            for (int i = 0; i < 200 && !reply.isDone(); i++) {
                idle();
                // Each pass also advances the fake clock by a second, so delayed main-looper work
                // on the way to the reply can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(10);
            }
            assertEquals("{\"installation\":true}", reply.get());
            assertEquals("com.example.pushed安装成功!", toastText());

            // A raw body that is not an APK is refused. The reply reports installation false, and
            // the toast ends with the failure text.
            Future<String> refused = phone.submit(() -> uploadRaw("not an apk".getBytes(StandardCharsets.UTF_8)));
            for (int i = 0; i < 200 && !refused.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(10);
            }
            assertEquals("{\"installation\":false}", refused.get());
            assertTrue(toastText().endsWith("安装失败!"));
        } finally {
            // shutdownNow interrupts any upload still waiting, and the screen is then destroyed.
            phone.shutdownNow();
            controller.pause().stop().destroy();
        }
    }
}
