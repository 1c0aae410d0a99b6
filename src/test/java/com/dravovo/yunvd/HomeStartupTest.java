/*
 * Checks what HomeActivity starts in the background against the backend stub. This covers probing
 * the endpoint list kept under "default_endpoints", reversing the probe order for an old session,
 * storing API domains from the version reply, and the update dialog with its pending-update record
 * in the "shenma" preferences. poll moves the looper clock on by 20 ms a round and sleeps, failing
 * after 500 rounds. setLocalVersionCode changes the installed version that the package manager
 * reports, and the stub's reply is compared with it.
 */
package com.dravovo.yunvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.EndpointPrefs;
import app.net.ApiDomainsHelper;
import app.net.EndpointSelector;
import app.net.VersionChecker;
import app.session.SessionStore;
import backend.BackendStub;
import testutil.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeStartupTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private Context context;
    private SharedPreferences prefs;
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("shenma", Context.MODE_PRIVATE);
        stub = TestBackend.start(context);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Unlike a plain idle, idleFor also runs tasks posted with a delay of up to 20 ms each round.
     */
    static void poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void setDefaultEndpoints(String endpoints) {
        // commit writes at once, and EndpointPrefs.init then reads the list again into its static
        // state before the activity starts.
        prefs.edit().putString("default_endpoints", endpoints).commit();
        EndpointPrefs.init(context);
    }

    private void setLocalVersionCode(int code) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = code;
    }

    private HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * A dialog that has been dismissed counts as none.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void probeSkipsAnUnreachableCandidateAndSavesTheReachableOne() throws Exception {
        String dead;
        // Port 0 yields a free port, and closing the socket leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + s.getLocalPort();
        }
        // The dead address comes first, so the probe must pass over it to reach the stub.
        setDefaultEndpoints(dead + "," + stub.baseUrl());
        launch();
        poll(() -> stub.baseUrl().equals(EndpointPrefs.lastGoodEndpoint));
        assertEquals(stub.baseUrl(), EndpointPrefs.currentEndpoint);
        // The chosen endpoint is both held in the static fields and persisted.
        assertEquals(stub.baseUrl(), EndpointPrefs.getLastGoodEndpoint(context));
    }

    @Test
    public void oldSessionReversesTheProbeOrder() throws Exception {
        // Both addresses reach the same stub, so only the probe order decides which one is saved.
        String other = "http://localhost:" + stub.port();
        setDefaultEndpoints(stub.baseUrl() + "," + other);
        long now = System.currentTimeMillis();
        // The cases set the rule: nick "tv" at 29 days is false, an empty nick at 31 days is
        // false, and "tv" at 31 days is true in seconds or in milliseconds. So the session needs a
        // non-empty nick and an age over a limit between 29 and 31 days.
        saveSession("tv", now - 29 * DAY_MS);
        assertFalse(EndpointSelector.shouldReverseProbeOrder(context));
        saveSession("", now - 31 * DAY_MS);
        assertFalse(EndpointSelector.shouldReverseProbeOrder(context));
        saveSession("tv", (now - 31 * DAY_MS) / 1000);   // seconds count as well as milliseconds
        assertTrue(EndpointSelector.shouldReverseProbeOrder(context));
        saveSession("tv", now - 31 * DAY_MS);
        assertTrue(EndpointSelector.shouldReverseProbeOrder(context));

        // With the order reversed, the localhost address is probed first and wins.
        launch();
        poll(() -> other.equals(EndpointPrefs.lastGoodEndpoint));
        assertEquals(other, EndpointPrefs.currentEndpoint);
    }

    private void saveSession(String nick, long createtime) throws Exception {
        SessionStore.saveSession(prefs, new JSONObject().put("userNick", nick).put("createtime", createtime));
    }

    @Test
    public void versionReplyApiDomainsAreDecryptedAndMerged() throws Exception {
        launch();
        String own = "http://localhost:" + stub.port();
        // The version reply carries encrypted domains that are expected to decrypt to the stub's
        // localhost address.
        poll(() -> own.equals(ApiDomainsHelper.loadPlainDomains(context)));
        // resolveUrls gives both the decrypted domain and the configured endpoint.
        assertTrue(ApiDomainsHelper.resolveUrls(context).contains(own));
        assertTrue(ApiDomainsHelper.resolveUrls(context).contains(stub.baseUrl()));

        // A reply with an empty ApiDomains clears the stored value.
        ApiDomainsHelper.persistFromVersionResponse(context, "{\"data\":{\"versionCode\":1,\"ApiDomains\":\"\"}}");
        assertEquals("", ApiDomainsHelper.loadPlainDomains(context));
    }

    @Test
    public void updateDialogShowsForANewerVersionOnly() throws Exception {
        launch();   // the stand-in offers versionCode 1, the app is 1
        // version_play_tip is written once the reply has been handled. With equal versions no
        // dialog shows and the pending flag is false.
        poll(() -> prefs.contains("version_play_tip"));
        assertEquals(null, shownDialog());
        assertFalse(prefs.getBoolean("version_update_pending_active", true));

        // The installed version 0 is now older than the stub's 1, so the dialog must appear.
        setLocalVersionCode(0);
        launch();
        poll(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_exit_msg_titile)).getText().toString());
        assertEquals("新版本：1.0", ((TextView) dialog.findViewById(R.id.tv_exit_version_name)).getText().toString());
        assertEquals("修复已知问题\n优化播放体验", ((TextView) dialog.findViewById(R.id.tv_exit_msg)).getText().toString());
        // A normal update can be dismissed, and its pending record is marked active.
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(prefs.getBoolean("version_update_pending_active", false));
    }

    @Test
    public void forcedPendingUpdateComesBackNotCancelable() throws Exception {
        // A forced update for version 7 is recorded directly, as a reply would have done.
        VersionChecker.VersionInfo info = new VersionChecker.VersionInfo();
        info.versionCode = 7;
        info.versionName = "7.0";
        info.apkUrl = stub.baseUrl() + "/files/yunvd-update.apk";
        info.forceUpdate = true;
        VersionChecker.syncPendingVersion(prefs, info, context);
        stub.stop();   // no reply this time: the dialog comes from the pending record
        launch();
        Dialog dialog = shownDialog();
        assertEquals("新版本：7.0", ((TextView) dialog.findViewById(R.id.tv_exit_version_name)).getText().toString());
        // A forced update cannot be cancelled, the back key leaves it showing, and its cancel
        // button reads as an exit.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("退出应用", ((TextView) dialog.findViewById(R.id.tv_exit_cancle)).getText().toString());
        // A stub is running again, so tearDown has one to stop.
        stub = TestBackend.start(context);
    }

    @Test
    public void pendingUpdateRules() {
        VersionChecker.VersionInfo info = new VersionChecker.VersionInfo();
        info.versionCode = 2;
        info.apkUrl = "http://host/a.apk";
        VersionChecker.syncPendingVersion(prefs, info, context);
        VersionChecker.PendingUpdate pending = new VersionChecker.PendingUpdate();
        // The record restores the apk URL. With no remark given, the remark falls back to the
        // dialog's title text.
        assertTrue(VersionChecker.restorePendingUpdate(prefs, context, pending));
        assertEquals("http://host/a.apk", pending.apkUrl);
        assertEquals("发现新版本", pending.remark);

        setLocalVersionCode(2);   // installed meanwhile: the record is dropped
        assertFalse(VersionChecker.restorePendingUpdate(prefs, context, new VersionChecker.PendingUpdate()));
        // Dropping the record also clears its active flag.
        assertFalse(prefs.getBoolean("version_update_pending_active", true));

        setLocalVersionCode(1);
        info.apkUrl = "";   // newer but nothing to download
        VersionChecker.syncPendingVersion(prefs, info, context);
        // A record with no apk URL is not loaded.
        assertFalse(VersionChecker.loadPendingUpdate(prefs, context));
    }

    @Test
    public void updateNowDownloadsTheApkAndStartsTheInstaller() throws Exception {
        TestBackend.forgetFileProviderRoots();
        setLocalVersionCode(0);
        HomeActivity home = launch();
        poll(() -> shownDialog() != null);
        // lv_exit_ok is the update-now button.
        shownDialog().findViewById(R.id.lv_exit_ok).performClick();
        // peek waits without using up the intent, which is read just after.
        poll(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands in cache/apk/update.apk and must match the served file byte for byte.
        File apk = new File(context.getCacheDir(), "apk/update.apk");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(stub.dataFile("files/yunvd-update.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
        // The dialog is closed once the installer starts.
        assertEquals(null, shownDialog());
    }

    @Test
    public void failingVersionRequestShowsTheServerMessage() throws Exception {
        // The extra path makes the version request fail. The toast shows the server's message,
        // which names the full request path: the endpoint followed by /api/version/getLastVersion.
        setDefaultEndpoints(stub.baseUrl() + "/missing");
        launch();
        poll(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("not found: /missing/api/version/getLastVersion", text.getText().toString());
    }
}
