/*
 * Covers Home's row of TV station slots and the station picker that fills them, plus the adapters'
 * image reuse and the signing and cipher helpers. Each test starts a backend stub and empties the
 * tvs_collect table first, so Home begins with every slot empty unless a test inserts a row; the
 * stub is stopped afterwards. A slot sends its index, plus an isUpdate flag when replacing, to
 * TvStationActivity. The picker writes the choice into the collect table, and Home reads that
 * table back on resume. Waiting goes through HomeStartupTest's poll.
 */
package com.dravovo.yunvd;

import static com.dravovo.yunvd.HomeStartupTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.yunvd.application.ImageLoaderHolder;
import com.dravovo.yunvd.dao.bean.TVSCollect;
import com.dravovo.yunvd.domain.TVStationInfo;
import com.dravovo.yunvd.domain.WallpaperInfo;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.Md5Encoder;
import com.dravovo.yunvd.utils.ParamEncryptor;
import com.dravovo.yunvd.utils.Rc4Cipher;
import com.dravovo.yunvd.utils.TimeUtils;
import com.dravovo.yunvd.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EndpointPrefs;
import app.ui.adapter.TvStationAdapter;
import app.ui.adapter.WallpaperAdapter;
import backend.BackendStub;
import backend.StationRoutes;
import db.CollectDaoHolder;
import testutil.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class TvStationTest {
    private Context context;
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = TestBackend.start(context);
        // Deleting every row keeps stations collected by an earlier test from filling slots.
        CollectDaoHolder.getInstance(context).getWritableDatabase().delete("tvs_collect", null, null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static String slotName(ViewGroup slots, int index) {
        return ((TextView) slots.getChildAt(index).findViewById(R.id.station_slot_name)).getText().toString();
    }

    /** Starts the station picker as Home asked for it and waits for its grid. */
    private GridView openPicker(Intent intent) throws Exception {
        TvStationActivity picker = Robolectric.buildActivity(TvStationActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.tvstation_gv);
        // The picker sets its adapter only once the station list has arrived.
        poll(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void pick(GridView grid, int position) {
        // A freshly built cell is passed as the clicked view, with the position doubling as the
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void emptySlotPicksAStationAndHomeShowsIt() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ViewGroup slots = home.findViewById(R.id.home_station_slots);
        // Five slots are shown. An empty one carries the add label and stays focusable so a remote
        // can reach it.
        assertEquals(5, slots.getChildCount());
        assertEquals("+ 添加电视台", slotName(slots, 2));
        assertTrue(slots.getChildAt(2).isFocusable());

        slots.getChildAt(2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TvStationActivity.class.getName(), intent.getComponent().getClassName());
        // The slot's position travels as the index extra, here 2.
        assertEquals(2, intent.getIntExtra("index", -1));
        GridView grid = openPicker(intent);
        // The stub lists seven stations, laid out five to a row.
        assertEquals(7, grid.getCount());
        assertEquals(5, grid.getNumColumns());
        pick(grid, 0);
        // Picking a station saves it and closes the picker.
        assertTrue(((TvStationActivity) grid.getContext()).isFinishing());

        // Pausing and resuming Home makes it read the collect table again, so slot 2 shows the
        // picked station and its picture loads.
        controller.pause().resume();
        assertEquals("CCTV-1", slotName(slots, 2));
        ImageView picture = slots.getChildAt(2).findViewById(R.id.station_slot_img);
        poll(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void filledSlotPlaysOnOkAndIsReplacedThroughMenu() throws Exception {
        // A collected row at tvindex 0 fills the first slot before Home is built.
        TVSCollect saved = new TVSCollect();
        saved.setTvindex(0);
        saved.setChannelname("CCTV-1");
        saved.setChannelpic(stub.baseUrl() + "/files/station_cctv1.png");
        CollectDaoHolder.getInstance(context).insert(saved);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup slots = home.findViewById(R.id.home_station_slots);
        View slot = slots.getChildAt(0);
        assertEquals("CCTV-1", slotName(slots, 0));

        slot.performClick();
        // OK on a filled slot plays that station in LivePlayerActivity, naming it through
        // channel_name.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals("com.dravovo.yunvd.vod.LivePlayerActivity", play.getComponent().getClassName());
        assertEquals("CCTV-1", play.getStringExtra("channel_name"));

        assertTrue(slot.requestFocus());
        // MENU on the focused slot opens the picker to replace that slot, with index 0 and
        // isUpdate true.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent replace = shadowOf(home).getNextStartedActivity();
        assertEquals(0, replace.getIntExtra("index", -1));
        assertTrue(replace.getBooleanExtra("isUpdate", false));
        GridView grid = openPicker(replace);
        assertEquals(6, grid.getCount());   // the collected station is left out
        // Every station offered differs from the one already collected.
        for (int i = 0; i < grid.getCount(); i++) {
            assertNotEquals("CCTV-1", ((TVStationInfo) grid.getItemAtPosition(i)).getChannelname());
        }
        pick(grid, 0);
        // Replacement updates the row in place, leaving one row at tvindex 0 that now holds
        // CCTV-2.
        List<TVSCollect> all = CollectDaoHolder.getInstance(context).queryAll();
        assertEquals(1, all.size());
        assertEquals(0, all.get(0).getTvindex());
        assertEquals("CCTV-2", all.get(0).getChannelname());
    }

    /** Loads row 1's picture, then binds row 0 and at once reuses its row for row 1 (cached now). */
    private static void assertReusedRowKeepsItsPicture(BaseAdapter adapter) throws Exception {
        // Waiting until row 1's image is a BitmapDrawable means the loader holds it before the
        // reuse step.
        ImageView first = adapter.getView(1, null, null).findViewById(R.id.tvs_item_img_iv);
        poll(() -> first.getDrawable() instanceof BitmapDrawable);
        // Row 0's picture is not loaded yet, so its load is still pending when its view is rebound
        // to row 1.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        ImageView image = row.findViewById(R.id.tvs_item_img_iv);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Fifty passes of 20 ms give row 0's load time to finish, so the check shows its late
        // result is not put into the reused row.
        for (int i = 0; i < 50; i++) {   // time enough for row 0's picture to come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // assertSame needs the very same Bitmap object, not just an equal image.
        assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aReusedRowKeepsThePictureOfItsLastItem() throws Exception {
        // Each item carries both a station picture and a skin, so both adapters can be built from
        // the same text.
        String json = String.format("[{\"channelpic\":\"%1$s/files/station_cctv2.png\",\"skinpath\":\"%1$s/files/wallpaper_green.png\"},"
                + "{\"channelpic\":\"%1$s/files/station_cctv1.png\",\"skinpath\":\"%1$s/files/wallpaper_blue.png\"}]", stub.baseUrl());
        assertReusedRowKeepsItsPicture(new TvStationAdapter(context, BackendStub.GSON.fromJson(json,
                new TypeToken<List<TVStationInfo>>() { }.getType()), ImageLoaderHolder.getLoader()));
        assertReusedRowKeepsItsPicture(new WallpaperAdapter(context, BackendStub.GSON.fromJson(json,
                new TypeToken<List<WallpaperInfo>>() { }.getType())));
    }

    @Test
    public void failedStationRequestLeavesTheGridEmptyAndTellsTheUser() throws Exception {
        // Pointing the static endpoint under /gone makes the station request fail. The toast shows
        // the stub's not-found message with the full request path.
        EndpointPrefs.currentEndpoint = stub.baseUrl() + "/gone";
        TvStationActivity picker = Robolectric.buildActivity(TvStationActivity.class,
                new Intent().putExtra("index", 1)).setup().get();
        poll(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("not found: /gone/api/tv/stations", text.getText().toString());
        // The grid never gets an adapter when the request fails.
        assertNull(((GridView) picker.findViewById(R.id.tvstation_gv)).getAdapter());
    }

    @Test
    public void signedParametersPassTheStandInCheckAndTamperedOnesFail() throws Exception {
        // Md5Encoder must produce the standard lowercase hex MD5 digest, checked against the
        // well-known digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Encoder.encode("abc"));
        Map<String, String> params = new HashMap<>();
        // An accepted request holds ParamEncryptor data built from MD5 digests of APP_CODE and
        // APP_KEY, a Base64 sign and the current time in seconds. check returns null when it
        // accepts them.
        params.put("data", ParamEncryptor.encrypt(Md5Encoder.encode(Constant.APP_CODE),
                Md5Encoder.encode(Constant.APP_KEY), Constant.APP_CODE));
        params.put("sign", Base64.encodeToString(ToastUtils.getSign(Constant.APP_CODE).getBytes(), Base64.DEFAULT));
        params.put("time", TimeUtils.currentTimeSeconds());
        assertNull(StationRoutes.check(params));

        // Data encrypted with another key is refused with some message.
        params.put("data", ParamEncryptor.encrypt(Md5Encoder.encode(Constant.APP_CODE),
                Md5Encoder.encode("other key"), Constant.APP_CODE));
        assertNotNull(StationRoutes.check(params));
        // A sign made from a different code yields the sign error text.
        params.put("sign", Base64.encodeToString(ToastUtils.getSign("other").getBytes(), Base64.DEFAULT));
        assertEquals("签名错误", StationRoutes.check(params));
    }

    @Test
    public void rc4HexRoundTrip() {
        // RC4 output has the input's length, so the 12-character text becomes 12 bytes, written as
        // 24 lowercase hex digits.
        String hex = Rc4Cipher.rc4EncryptToHex("token-42:abc", "k3y");
        assertTrue(hex.matches("[0-9a-f]{24}"));
        // Decrypting with the same key restores the text, while another key gives different hex.
        assertEquals("token-42:abc", Rc4Cipher.rc4DecryptHex(hex, "k3y"));
        assertFalse(hex.equals(Rc4Cipher.rc4EncryptToHex("token-42:abc", "other")));
    }
}
