/*
 * Drives the account-related TV screens in Robolectric against a backend stub that is started
 * before each test and stopped after it. Tests click views, then read the outcome from view text
 * and visibility, from the "shenma" shared preferences through SessionStore, and from intents the
 * shadowed activities record. Server replies arrive asynchronously, so poll runs the main looper
 * and sleeps until a condition holds. The tests cover the About screen's account buttons and
 * donate dialog, the session rules, sign-in, registration, refused binding and activation, the
 * Wi-Fi list, and the grid of launchable apps.
 */
package com.dravovo.yunvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.Rc4Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.session.SessionStore;
import backend.BackendStub;
import testutil.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class AccountScreensTest {
    /**
     * A fresh stub per test, so session and server state do not carry from one test to the next.
     */
    private BackendStub backend;
    /**
     * The same preferences file the screens read the session from, so writes here are seen by
     * them.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start(RuntimeEnvironment.getApplication());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shenma", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        backend.stop();
        // Registration sets login_type to 1, so it is put back to 0 for the tests that follow.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "login_type", 0);
    }

    /**
     * At most 500 rounds of idling and 20 ms sleeps, about ten seconds; the final assertion fails
     * the test if the condition never held.
     */
    private static void poll(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup takes the activity through create, start and resume before the fields are filled.
     * Callers then click the button they need.
     */
    private UserActivity user(Intent intent, String name, String password) {
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText(name);
        ((EditText) screen.findViewById(R.id.user_password)).setText(password);
        return screen;
    }

    @Test
    public void aboutShowsAccountButtonsAndDonateDialog() throws Exception {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        View register = about.get().findViewById(R.id.btn_quality_go_register);
        View bind = about.get().findViewById(R.id.btn_quality_go_bind);
        // With no session, only the register button shows.
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, bind.getVisibility());

        about.get().findViewById(R.id.btn_quality_go_donate).performClick();
        // No session means no donate data, so the dialog shows its empty state and placeholder
        // text.
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.donate_amount_empty).getVisibility());
        assertEquals(about.get().getString(R.string.donate_qr_empty), text(empty.getWindow().getDecorView(), R.id.donate_qr_placeholder));
        empty.dismiss();

        register.performClick();
        Intent toUser = shadowOf(about.get()).getNextStartedActivity();
        // The register button opens the user screen without the empower flag.
        assertFalse(toUser.getBooleanExtra("extra_open_empower_center", false));
        // The screen is stopped here so that restart and resume below run with the new session and
        // refresh the buttons.
        about.pause().stop();
        UserActivity signIn = user(toUser, "demo", "demo123");
        signIn.findViewById(R.id.user_login_btn).performClick();
        // The user screen finishes itself once sign-in succeeds, so finishing is the success
        // signal.
        poll(signIn::isFinishing);
        about.restart().resume();
        assertEquals(View.GONE, register.getVisibility());
        assertEquals(View.VISIBLE, bind.getVisibility());

        about.get().findViewById(R.id.btn_quality_go_donate).performClick();
        Dialog donate = ShadowDialog.getLatestDialog();
        ViewGroup lines = donate.findViewById(R.id.donate_amount_lines);
        // The signed-in session is expected to carry three donate amounts, one line each.
        assertEquals(3, lines.getChildCount());
        ImageView qr = donate.findViewById(R.id.donate_qr_image);
        // The QR image loads asynchronously, so the test waits for a drawable.
        poll(() -> qr.getDrawable() != null);
        // The guide link closes the dialog and starts AboutActivity.
        donate.findViewById(R.id.donate_link_quality_guide).performClick();
        assertFalse(donate.isShowing());
        assertEquals(AboutActivity.class.getName(), shadowOf(about.get()).getNextStartedActivity().getComponent().getClassName());

        bind.performClick();
        assertTrue(shadowOf(about.get()).getNextStartedActivity().getBooleanExtra("extra_open_empower_center", false));
        // Saving bound=true and idling hides the bind button without a restart, so the screen
        // reacts to session changes while it is resumed.
        SessionStore.saveSession(prefs, SessionStore.loadSession(prefs).put("bound", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bind.getVisibility());
    }

    @Test
    public void sessionRules() throws Exception {
        assertFalse(SessionStore.isLoggedIn(prefs) || SessionStore.isBound(prefs));
        // A blank nick does not count as logged in, while the bound flag is read on its own.
        SessionStore.saveSession(prefs, new JSONObject().put("userNick", "  ").put("bound", true));
        assertFalse(SessionStore.isLoggedIn(prefs));
        assertTrue(DonateConfig.SessionStore.isBound(prefs));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // An array element, so the lambda can change the count.
        int[] calls = {0};
        for (int i = 0; i < 3; i++) {
            // The listener is registered three times for the same activity and prefs; the single
            // save below is expected to give exactly one call.
            DonateConfig.SessionStore.addChangeListener(about, prefs, () -> calls[0]++);
        }
        SessionStore.saveSession(prefs, new JSONObject().put("userNick", "演示用户")
                .put("donateAmounts", new JSONArray(Arrays.asList("¥5", " ", "¥20"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        // The blank entry is dropped and the order is kept.
        assertEquals(Arrays.asList("¥5", "¥20"), DonateConfig.SessionStore.getDonateAmounts(prefs));
        assertTrue(DonateConfig.SessionStore.shouldShowGuide(prefs));
        // scheduleGuide clears shouldShowGuide at once, before the looper runs, so the guide shows
        // only once.
        DonateConfig.SessionStore.scheduleGuide(about, prefs, () -> calls[0] += 10);
        assertFalse(DonateConfig.SessionStore.shouldShowGuide(prefs));
    }

    @Test
    public void accountSignsInRegistersAndIsRefusedBinding() throws Exception {
        // A blank name is refused locally, without a server round trip.
        UserActivity empty = user(new Intent(), " ", "x");
        empty.findViewById(R.id.user_login_btn).performClick();
        assertEquals(empty.getString(R.string.user_name_empty), text(empty.getWindow().getDecorView(), R.id.user_status));

        UserActivity wrong = user(new Intent(), "demo", "nope");
        wrong.findViewById(R.id.user_login_btn).performClick();
        // A wrong password gets the server's error text, and no session is saved.
        poll(() -> text(wrong.getWindow().getDecorView(), R.id.user_status).contains("用户名或密码错误"));
        assertFalse(SessionStore.isLoggedIn(prefs));

        UserActivity register = user(new Intent(), "newuser", "secret1");
        register.findViewById(R.id.user_register_btn).performClick();
        poll(register::isFinishing);
        JSONObject session = SessionStore.loadSession(prefs);
        assertEquals("newuser", session.getString("userNick"));
        // createtime is in seconds; 1700000000 rules out a missing or zero value.
        assertTrue(session.getLong("createtime") > 1700000000L);
        assertTrue(session.getString("donateQrUrl").startsWith(backend.baseUrl() + "/files/"));
        // The stored Authorization value is hex RC4 ciphertext under Constant.APP_KEY, and it
        // decrypts to a 32-character lowercase hex token.
        String token = Rc4Cipher.rc4DecryptHex(PreferenceStore.getString(register, "Authorization", ""), Constant.APP_KEY);
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertEquals(1, PreferenceStore.getInt(register, "login_type", 0));

        UserActivity empower = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("extra_open_empower_center", true)).setup().get();
        // With the empower flag set, the login panel is hidden and only the binding part is used.
        assertEquals(View.GONE, empower.findViewById(R.id.user_login_panel).getVisibility());
        ((EditText) empower.findViewById(R.id.user_empower_code)).setText("ANY-CODE");
        empower.findViewById(R.id.user_bind_btn).performClick();
        poll(() -> text(empower.getWindow().getDecorView(), R.id.user_status).contains("授权校验未通过"));
        // After a refused code the screen stays open and the session is not marked bound.
        assertFalse(empower.isFinishing() || SessionStore.isBound(prefs));
    }

    @Test
    public void activationIsRefused() throws Exception {
        SettingActActvity screen = Robolectric.buildActivity(SettingActActvity.class).setup().get();
        View submit = screen.findViewById(R.id.act_submit);
        submit.performClick();
        // An empty code is refused locally with a status message.
        assertEquals(screen.getString(R.string.act_code_empty), text(screen.getWindow().getDecorView(), R.id.act_status));
        ((EditText) screen.findViewById(R.id.act_code)).setText("ABCD-1234");
        submit.performClick();
        poll(() -> text(screen.getWindow().getDecorView(), R.id.act_status).contains("激活码无效"));
        // A refused activation does not set login_type to 2.
        assertNotEquals(2, PreferenceStore.getInt(screen, "login_type", 0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void networkListsWifiConnectsAndForgets() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Two scan results give two list rows. Only Office is saved, so row 1 is expected to carry
        // the saved label.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2437)));
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration SSIDs are stored in double quotes, and the screen is expected to match
        // them that way.
        saved.SSID = "\"Office\"";
        wifi.addNetwork(saved);

        SettingInvActivity screen = Robolectric.buildActivity(SettingInvActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.inv_wifi_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).contains(screen.getString(R.string.inv_saved)));

        // Tapping an unsaved network opens the connect dialog, whose first content child is the
        // password field.
        list.performItemClick(null, 0, 0);
        Dialog connect = ShadowDialog.getLatestDialog();
        ViewGroup content = connect.findViewById(R.id.wifi_dialog_content);
        ((EditText) content.getChildAt(0)).setText("pass1234");
        connect.findViewById(R.id.wifi_dialog_bt1).performClick();
        WifiConfiguration added = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if ("\"Home\"".equals(c.SSID)) added = c;
        }
        assertNotNull(added);
        // The dialog adds a network for Home with the password in double quotes as its key, and
        // closes.
        assertEquals("\"pass1234\"", added.preSharedKey);
        assertFalse(connect.isShowing());

        // Tapping a saved network opens the forget dialog instead, and confirming it removes
        // Office.
        list.performItemClick(null, 1, 1);
        Dialog forget = ShadowDialog.getLatestDialog();
        assertNotNull(forget.findViewById(R.id.forget_dialog_content));
        forget.findViewById(R.id.forget_dialog_bt1).performClick();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            assertNotEquals("\"Office\"", c.SSID);
        }
    }

    @Test
    public void otherListsLaunchableAppsAndStartsOne() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        // The component is given a leanback launcher filter, so the screen counts it as
        // launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);

        OtherActivity screen = Robolectric.buildActivity(OtherActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.other_app_gv);
        int at = -1;
        // Grid order is not assumed; the cell is found by the package name shown in its packflag
        // text.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if ("com.example.player".equals(text(cell, R.id.packflag))) at = i;
        }
        assertTrue(at >= 0);
        grid.performItemClick(null, at, at);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(player, started.getComponent());
        // Exactly one activity is started by the click.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
