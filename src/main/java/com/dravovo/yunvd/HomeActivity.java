/*
 * Builds the launcher screen from entry tiles for VOD, live and catch-up, five favourite-station
 * slots filled from the collect table, a pager holding the settings page, and the saved wallpaper.
 * onCreate wires the entries and starts the endpoint probe and the version check. Every onResume
 * re-reads the stations and the wallpaper, so a choice made in another screen shows on return. The
 * pending update and the version reply share updateDialog, so at most one update dialog opens, and
 * downloadHandler writes download progress into that dialog's confirm text on the main thread.
 */
package com.dravovo.yunvd;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.application.ImageLoaderHolder;
import com.dravovo.yunvd.dao.bean.TVSCollect;
import com.dravovo.yunvd.tvback.TVBackActivity;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.ToastUtils;
import com.dravovo.yunvd.vod.LivePlayerActivity;
import com.dravovo.yunvd.vod.VodTypeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.config.EndpointPrefs;
import app.dialog.ExitConfirmDialog;
import app.dialog.UpdateDialogHelper;
import app.net.EndpointSelector;
import app.net.ErrorMessages;
import app.net.SignedHurlStack;
import app.net.TextRequest;
import app.net.VersionChecker;
import app.settings.SettingFragment;
import app.ui.adapter.FragmentListPagerAdapter;
import db.CollectDaoHolder;

/** The launcher screen: entries, favourite stations and the settings page. */
public class HomeActivity extends BaseActivity {
    /**
     * Public, like setFocusBounds, so code that holds this activity (BaseFragment keeps it as
     * hostActivity) can move the focus frame.
     */
    public ImageView focusImage;
    private ViewPager pager;
    /**
     * The update dialog last shown, either from a restored pending update or from the version
     * reply. It stays null until one is shown, and progress messages reach it only while it is
     * showing.
     */
    private ExitConfirmDialog updateDialog;
    /**
     * Created in startUpChecks, which onCreate always calls, so onDestroy can stop it without a
     * null check.
     */
    private RequestQueue versionQueue;

    /** Receives the progress of an update download (ToastUtils.downloadApk). */
    final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Failure arrives with the error text in msg.obj. Progress arrives as a number in
            // msg.arg1, which is formatted into update_downloading and dropped when no dialog is
            // showing.
            if (msg.what == ToastUtils.MSG_DOWNLOAD_FAILED) {
                ToastUtils.showToast(HomeActivity.this, "下载失败：" + msg.obj, R.drawable.toast_err);
            } else if (msg.what == ToastUtils.MSG_DOWNLOAD_PROGRESS && updateDialog != null && updateDialog.isShowing()) {
                updateDialog.setConfirmText(getString(R.string.update_downloading, msg.arg1));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        focusImage = (ImageView) findViewById(R.id.home_focus_image);
        pager = (ViewPager) findViewById(R.id.home_pager);
        List<Fragment> pages = new ArrayList<>();
        // The settings page is the only pager page. The other entries are plain views in the
        // activity layout.
        pages.add(new SettingFragment());
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
        setupVodEntry();
        setupLiveEntries();
        startUpChecks();
    }

    @Override
    protected void onDestroy() {
        versionQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only at creation, so slots and background
        // follow the latest database rows and preference.
        refreshStationSlots();
        applyWallpaper();
    }

    /** Endpoint probe, the update pending from an earlier start, then the version check. */
    private void startUpChecks() {
        EndpointSelector.startProbeAsync(this);
        VersionChecker.PendingUpdate pending = new VersionChecker.PendingUpdate();
        // restorePendingUpdate fills pending and returns true when an earlier start left an
        // update. Its dialog opens at once, before any network reply.
        if (VersionChecker.restorePendingUpdate(preferences, this, pending)) {
            updateDialog = UpdateDialogHelper.showUpdateDialog(this, pending.remark, pending.apkUrl,
                    pending.forceUpdate, downloadHandler, pending.versionName);
        }
        // The endpoint is read once, here, when the request is built.
        String url = EndpointPrefs.currentEndpoint + "/api/version/getLastVersion?platform=AndroidTv";
        versionQueue = Volley.newRequestQueue(this, new SignedHurlStack());
        versionQueue.add(new TextRequest(url, response -> {
            VersionChecker.VersionInfo info;
            try {
                // A reply that is not valid JSON is shown as a ParseError, and the rest of the
                // check is skipped.
                info = VersionChecker.parseVersionInfo(this, response);
            } catch (JSONException e) {
                ErrorMessages.showError(this, new ParseError(e));
                return;
            }
            VersionChecker.logVersionCheck(this, "home", info);
            // Runs whether or not a dialog follows, so the stored pending version tracks every
            // successful reply.
            VersionChecker.syncPendingVersion(preferences, info, this);
            // A second dialog is not opened over one already showing. For example, if a restored
            // pending update is on screen, a newer reply is only synced and logged.
            if (info.isUpdateAvailable(this) && (updateDialog == null || !updateDialog.isShowing())) {
                updateDialog = UpdateDialogHelper.showUpdateDialog(this, info.remark, info.apkUrl,
                        info.forceUpdate, downloadHandler, info.versionName);
            }
        }, error -> ErrorMessages.showError(this, error)));
    }

    /**
     * The five favourite-station slots (rows of db.CollectDaoHolder by tvindex 0..4): OK on an
     * empty slot picks a station, OK on a filled one plays it, MENU on a filled one replaces it.
     */
    private void refreshStationSlots() {
        ViewGroup slots = (ViewGroup) findViewById(R.id.home_station_slots);
        // Indexed by tvindex. Rows outside 0..4 are ignored, and when two rows share an index the
        // later one in queryAll order wins.
        TVSCollect[] byIndex = new TVSCollect[5];
        for (TVSCollect c : CollectDaoHolder.getInstance(this).queryAll()) {
            if (c.getTvindex() >= 0 && c.getTvindex() < byIndex.length) {
                byIndex[c.getTvindex()] = c;
            }
        }
        for (int i = 0; i < byIndex.length; i++) {
            // Slot views are inflated on the first pass only. inflate with a root appends the new
            // view to slots, so child i is slot i, and later resumes reuse the same children.
            if (slots.getChildCount() <= i) {
                getLayoutInflater().inflate(R.layout.home_station_slot, slots);
            }
            final int index = i;
            final TVSCollect station = byIndex[i];
            View slot = slots.getChildAt(i);
            ImageView image = (ImageView) slot.findViewById(R.id.station_slot_img);
            // Clears the previous logo first, so a slot emptied since the last resume shows no
            // stale image.
            image.setImageDrawable(null);
            ((TextView) slot.findViewById(R.id.station_slot_name))
                    .setText(station == null ? getString(R.string.station_slot_empty) : station.getChannelname());
            if (station != null) {
                // The logo URL is HEARD_URL plus the station's channelpic. Both placeholders are
                // transparent, so the image stays blank while loading or after a failure.
                ImageLoaderHolder.getLoader().get(Constant.HEARD_URL + station.getChannelpic(),
                        ImageLoader.getImageListener(image, android.R.color.transparent, android.R.color.transparent));
            }
            // Listeners are replaced on each refresh and capture this pass's station. An empty
            // slot opens TvStationActivity with its index, and a filled one opens the live player
            // with the channel name.
            slot.setOnClickListener(v -> startActivity(station == null
                    ? new Intent(this, TvStationActivity.class).putExtra("index", index)
                    : new Intent(this, LivePlayerActivity.class).putExtra("channel_name", station.getChannelname())));
            slot.setOnKeyListener((v, keyCode, event) -> {
                // Only MENU key-down on a filled slot is consumed. Returning false lets OK and
                // arrow keys fall through to normal focus and click handling.
                if (station == null || keyCode != KeyEvent.KEYCODE_MENU || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Same index as picking a station, plus isUpdate=true, so the chosen station goes
                // into this occupied slot.
                startActivity(new Intent(this, TvStationActivity.class).putExtra("index", index).putExtra("isUpdate", true));
                return true;
            });
        }
    }

    /** The live entry opens the live player, the catch-up entry the catch-up screen. */
    private void setupLiveEntries() {
        findViewById(R.id.home_entry_live).setOnClickListener(v -> startActivity(new Intent(this, LivePlayerActivity.class)));
        findViewById(R.id.home_entry_tvback).setOnClickListener(v -> startActivity(new Intent(this, TVBackActivity.class)));
    }

    /** The VOD entry opens the VOD category screen. */
    private void setupVodEntry() {
        findViewById(R.id.home_entry_vod).setOnClickListener(v -> startActivity(new Intent(this, VodTypeActivity.class)));
    }

    /** Places the focus frame over the focused tile; x and y are screen pixels. */
    public void setFocusBounds(int width, int height, float x, float y) {
        // Assumes the frame's layout params are FrameLayout params, that is, its parent is a
        // FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) focusImage.getLayoutParams();
        params.width = width;
        params.height = height;
        focusImage.setLayoutParams(params);
        // Converts screen coordinates to parent-relative ones. For example, a tile at screen x 400
        // inside a parent at screen x 100 gives setX(300).
        int[] origin = new int[2];
        ((View) focusImage.getParent()).getLocationOnScreen(origin);
        focusImage.setX(x - origin[0]);
        focusImage.setY(y - origin[1]);
    }

    /** The wallpaper chosen in the wallpaper settings ("wallpaperFileName") as background, else the plain one. */
    private void applyWallpaper() {
        String name = preferences.getString("wallpaperFileName", "");
        File file = SettingWallpaperActivity.wallpaperFile(this, name);
        View root = findViewById(R.id.home_root);
        // Falls back to the plain colour when no name is stored or the stored file no longer
        // exists.
        if (name.length() > 0 && file.isFile()) {
            root.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath())));
        } else {
            root.setBackgroundResource(R.color.home_bg);
        }
    }

    /** Starts the update download; returns true so the dialog closes. */
    public boolean handleUpdate(String url, ExitConfirmDialog dialog) {
        // Download progress and failure come back through downloadHandler, not through the return
        // value.
        ToastUtils.downloadApk(this, url, downloadHandler);
        return true;
    }
}
