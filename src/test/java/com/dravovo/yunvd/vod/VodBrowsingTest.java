/*
 * Drives the video-on-demand browsing screens under Robolectric on a TV-sized landscape
 * configuration, against a local backend started fresh for each test. The tests check what the
 * category grid, filters, search, play history, details page and poster loading show. Each test
 * starts activities through start(), which records their controllers so tearDown can pause, stop
 * and destroy them before the backend stops. Results from the backend arrive asynchronously, so
 * tests wait with poll, which sleeps and drains the main looper until a condition holds or five
 * seconds pass. setUp also deletes stored play records of type Constant.TYPE_LS, so a record saved
 * by one test cannot change what another test's grid shows.
 */
package com.dravovo.yunvd.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovo.yunvd.HomeActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.view.cornerlabelview.CornerLabelView;
import com.dravovo.yunvd.vod.db.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.ui.adapter.MediaListAdapter;
import app.ui.adapter.TopicAdapter;
import app.vod.adapter.SearchResultAdapter;
import app.vod.adapter.VodListAdapter;
import backend.BackendStub;
import record.RecordDbHelper;
import testutil.TestBackend;

/**
 * The qualifiers give a 1920 by 1080 dp landscape television screen at mdpi, where one dp is one
 * pixel; the corner label's 80 px width check relies on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class VodBrowsingTest {
    /**
     * Started in setUp and stopped in tearDown; a test may replace one of its routes, as the
     * search test does.
     */
    private BackendStub backend;
    /**
     * Every controller started through start(), in start order, so tearDown can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The tests assert exact titles, counts and links, so they depend on the data this backend
        // serves.
        backend = TestBackend.start(RuntimeEnvironment.getApplication());
        // Without this, a record saved by an earlier test would replace a card's year with a
        // replay line or add entries to the history list.
        RecordDbHelper.getInstance(RuntimeEnvironment.getApplication()).deleteRecords(Constant.TYPE_LS);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Runs for every screen started in the test, including ones the test had already
            // finished with.
            screen.pause().stop().destroy();
        }
        // Stopped last, after every screen has been destroyed.
        backend.stop();
    }

    /**
     * Checks the condition, then sleeps 10 ms and runs everything queued on the main looper, so
     * results posted from background loading reach the views. Fails the test once five seconds
     * pass without the condition holding. The deadline is checked only before each sleep, so a
     * condition that becomes true on the final idle still passes.
     */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // Robolectric's main looper does not run posted tasks by itself; idling here is what
            // delivers them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached when the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded before returning, so tearDown still destroys the screen if the test fails
        // later.
        screens.add(controller);
        return controller.get();
    }

    /** Starts the category screen and waits for its first page. */
    private VodTypeActivity openList() throws InterruptedException {
        // With a null intent, Robolectric builds a default intent for the activity.
        VodTypeActivity screen = start(VodTypeActivity.class, null);
        GridView grid = screen.findViewById(R.id.type_details_grid);
        // Any item means the first page has arrived; callers check the exact count themselves when
        // it matters.
        poll(() -> grid.getCount() > 0);
        return screen;
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so the result shows the current
     * binding for that position even if the grid has not laid that row out.
     */
    private static View card(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntryOpensTheCategoryGridAndTheDpadLoadsTheNextPage() throws Exception {
        // Enters through the home screen's real entry rather than starting the category screen
        // directly.
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.home_entry_vod).performClick();
        // Robolectric records the intent instead of launching it, so the test starts the activity
        // itself with that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VodTypeActivity.class.getName(), next.getComponent().getClassName());
        VodTypeActivity screen = start(VodTypeActivity.class, next);
        GridView grid = screen.findViewById(R.id.type_details_grid);
        // The first page holds exactly PAGE_SIZE cards.
        poll(() -> grid.getCount() == VodTypeActivity.PAGE_SIZE);
        assertTrue(grid.getAdapter() instanceof VodListAdapter);
        View first = card(grid, 0);
        assertEquals("长街追光", text(first, R.id.video_name));
        assertEquals("蓝光", text(first, R.id.video_quality));
        assertEquals("8.6", text(first, R.id.video_corner_rating));
        assertEquals("更新至12集", text(first, R.id.video_episode_bar));
        // The year line shows the year here only because setUp cleared the play records; a saved
        // record replaces it with a replay line, as the history test checks.
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_year).getVisibility());
        assertEquals("2023", text(first, R.id.video_year));

        // The grid must hold focus for the D-pad key to reach it.
        assertTrue(grid.hasFocus());
        // A full press, key down then key up, makes the screen load more. The total reaching 12
        // shows that the next page's items joined the grid.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        poll(() -> grid.getCount() == 12);
        // Position 11 is the last of the 12 cards.
        assertEquals("小城故事", text(card(grid, 11), R.id.video_name));
        // A second category list (another screen) keeps its own items.
        new VodListAdapter(screen, new ArrayList<>(), ImageLoader.getInstance());
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void choosingAFilterValueMovesTheCheckAndReloadsTheGrid() throws Exception {
        VodTypeActivity screen = openList();
        ViewGroup column = screen.findViewById(R.id.type_details_filters);
        // The filter column is filled after the filter data loads; more than two children is taken
        // to mean that the filter lists are in place.
        poll(() -> column.getChildCount() > 2);
        ListView genres = null;
        // Keeps the first ListView in the column as the genre list; the null check stops any later
        // ListView from replacing it.
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof ListView && genres == null) {
                genres = (ListView) column.getChildAt(i);
            }
        }
        // Position 0 is the all option, and the film value sits at position 2.
        assertEquals("全部", genres.getItemAtPosition(0));
        int film = 2;
        assertEquals("电影", genres.getItemAtPosition(film));
        // The clicked view is null, so the screen's item listener must work from the position
        // alone.
        genres.performItemClick(null, film, film);
        // Fresh views from the adapter reflect its current checked position: the tick has moved to
        // the chosen value and left the all option.
        View chosen = genres.getAdapter().getView(film, null, genres);
        View all = genres.getAdapter().getView(0, null, genres);
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.filter_gou).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.filter_gou).getVisibility());

        GridView grid = screen.findViewById(R.id.type_details_grid);
        // The reload replaces the grid contents with the five items that match the chosen genre.
        poll(() -> grid.getCount() == 5);
        assertEquals("雪山来信", text(card(grid, 0), R.id.video_name));
    }

    @Test
    public void typedLettersSearchAndAnEmptyQuerySendsNothing() throws Exception {
        VodTypeActivity screen = openList();
        GridView grid = screen.findViewById(R.id.type_details_grid);
        EditText search = screen.findViewById(R.id.type_details_search);
        // Setting the text fires the screen's watcher. The poll waits for both the switch to a
        // SearchResultAdapter and the three matches.
        search.setText("X");
        poll(() -> grid.getAdapter() instanceof SearchResultAdapter && grid.getCount() == 3);
        assertEquals("雪山来信", text(card(grid, 0), R.id.video_name));
        // A second search adapter built with an empty list leaves the grid's three results
        // untouched.
        new SearchResultAdapter(screen, new ArrayList<>(), ImageLoader.getInstance());
        assertEquals(3, grid.getAdapter().getCount());

        AtomicInteger asked = new AtomicInteger();
        // From here on, any search request is counted and answered with an error. A request would
        // therefore show in the count even if the screen ignored the failure.
        backend.route("/api/vod/search", ex -> {
            asked.incrementAndGet();
            BackendStub.sendJson(ex, 500, "{}");
        });
        // Clearing the text must empty the grid without sending any search request.
        search.setText("");
        // When no request should happen there is nothing to poll for, so the test waits a fixed
        // 200 ms and drains the looper to give any delayed search time to fire.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getCount());
        assertEquals(0, asked.get());
    }

    @Test
    public void playRecordsShowTheReplayLineAndTheHistoryEntryListsThem() throws Exception {
        // Saves a record for item 1002 at 125999 ms. The card shows its episode title followed by
        // that time as 2分05秒; the leftover 999 ms is dropped.
        RecordDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveRecord(Constant.TYPE_LS, new Album("1002", "雪山来信", "", "正片", 125999));
        VodTypeActivity screen = openList();
        GridView grid = screen.findViewById(R.id.type_details_grid);
        // Card 1 is item 1002, so its year line becomes the replay line; card 0 has no record and
        // keeps its year.
        assertEquals("正片 2分05秒", text(card(grid, 1), R.id.video_year));
        assertEquals("2023", text(card(grid, 0), R.id.video_year));

        // The history entry switches the grid to a MediaListAdapter of saved records at once, with
        // no poll needed.
        screen.findViewById(R.id.type_details_history).performClick();
        assertTrue(grid.getAdapter() instanceof MediaListAdapter);
        assertEquals(1, grid.getCount());
        View record = card(grid, 0);
        assertEquals("雪山来信", text(record, R.id.video_name));
        assertEquals("正片", text(record, R.id.video_episode_bar));
        // Record cards put the episode title in the episode bar and hide the year line.
        assertEquals(View.GONE, record.findViewById(R.id.video_year).getVisibility());
        // Clicking a record opens the details page with that record's link.
        grid.performItemClick(null, 0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("1002", details.getStringExtra(VodDetailsActivity.EXTRA_LINK));

        // Removing and clearing records tell the grid, so its count follows.
        MediaListAdapter<Album> records = (MediaListAdapter<Album>) grid.getAdapter();
        records.removeItem(0);
        assertEquals(0, grid.getCount());
        // Added only so that clearItems has something to remove; the count is checked after the
        // clear.
        records.addItems(List.of(new Album("1001", "长街追光", "", "第3集", 65000)));
        records.clearItems();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aCardOpensItsDetailsAndAnEpisodeStartsThePlayer() throws Exception {
        // A record for item 1001 on 第3集 at 65000 ms; this is what makes the details page show its
        // resume button.
        RecordDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .saveRecord(Constant.TYPE_LS, new Album("1001", "长街追光", "", "第3集", 65000));
        VodTypeActivity list = openList();
        GridView cards = list.findViewById(R.id.type_details_grid);
        // Passes the grid's own item id, as a real click on the grid would.
        cards.performItemClick(null, 0, cards.getItemIdAtPosition(0));
        VodDetailsActivity screen = start(VodDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        // The details screen fills its title after loading, so an empty title means the data is
        // not there yet.
        poll(() -> text(screen.getWindow().getDecorView(), R.id.details_title).length() > 0);
        assertEquals("长街追光", text(screen.getWindow().getDecorView(), R.id.details_title));

        CornerLabelView corner = screen.findViewById(R.id.details_corner);
        // AT_MOST 500 lets the label choose its own size, up to 500 px.
        int max = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        corner.measure(max, max);
        assertEquals(80, corner.getMeasuredWidth()); // 2 x labelSize 40dp at mdpi
        // Laid out at its measured 80 by 80 px before drawing.
        corner.layout(0, 0, 80, 80);
        corner.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888))); // needs labelText

        Button resume = screen.findViewById(R.id.details_resume);
        assertEquals(View.VISIBLE, resume.getVisibility());
        // The resume label puts the record's episode title on the first line and 65000 ms, shown
        // as 1分05秒, on the second.
        assertEquals("第3集\n1分05秒", resume.getText().toString());
        resume.performClick();
        // 第3集 resumes at index 2, so episode indexes count from zero.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("episode_index", -1));

        GridView ranges = screen.findViewById(R.id.details_key_grid);
        // Twelve episodes split into ranges of ten, 1-10 and 11-12; the first range is selected,
        // so ten episodes are listed.
        assertEquals(2, ranges.getCount());
        assertEquals("11-12", ranges.getItemAtPosition(1));
        GridView episodes = screen.findViewById(R.id.details_key_list);
        assertEquals(10, episodes.getCount());
        // Choosing the second range lists its two episodes, 11 and 12.
        ranges.performItemClick(null, 1, 1);
        assertEquals(2, episodes.getCount());
        assertEquals("第12集", text(episodes.getAdapter().getView(1, null, episodes), R.id.lv_text));
        // Position 1 in that range is 第12集, which is index 11 overall.
        episodes.performItemClick(null, 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("vod_link"));
        assertEquals("长街追光", play.getStringExtra("vod_title"));
        // Only the end of the picture path is compared, so the start of the path can differ
        // between environments.
        assertTrue(play.getStringExtra("vod_pic").endsWith("/files/vod_poster_1.png"));
        // The episode id joins the link and the episode number with a dash.
        assertEquals("1001-12", play.getStringExtra("episode_id"));
        assertEquals("第12集", play.getStringExtra("episode_title"));
        assertEquals(11, play.getIntExtra("episode_index", -1));

        AdapterView<?> actor = screen.findViewById(R.id.details_actor_grid);
        AdapterView<?> similar = screen.findViewById(R.id.details_similar_grid);
        assertTrue(actor.getAdapter() instanceof TopicAdapter);
        assertEquals(4, actor.getCount()); // shares 林远 or 苏青
        assertEquals(3, similar.getCount()); // the other 剧集
    }

    @Test
    public void postersLoadThroughUilAndAMissingOneShowsThePlaceholder() throws Exception {
        // The image loader must already be set up by the app before any screen binds a poster.
        assertTrue(ImageLoader.getInstance().isInited());
        VodTypeActivity screen = openList();
        GridView grid = screen.findViewById(R.id.type_details_grid);
        ImageView loaded = card(grid, 0).findViewById(R.id.video_poster);
        ImageView missing = card(grid, 6).findViewById(R.id.video_poster); // 夜行列车 has no poster
        // The placeholder is set when the card is bound, so the card without a poster shows it
        // without any waiting.
        assertEquals(R.drawable.default_film_img, shadowOf(missing.getDrawable()).getCreatedFromResId());
        // The loaded poster also starts as the placeholder and is replaced once the loader
        // finishes, which needs the looper to be drained.
        poll(() -> shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.default_film_img);
    }
}
