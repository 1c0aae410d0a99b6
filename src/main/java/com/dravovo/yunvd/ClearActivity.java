/*
 * Presents a settings screen whose rows clear stored data, each showing a smiley toast when done.
 * onCreate sets the layout and background, then initialize builds a RecordClearer, looks up the
 * rows and attaches click listeners. The playback row clears TYPE_LS records, the other row clears
 * the data cache, and the clear-all text does both, also clears TYPE_ZJ records and blanks a
 * stored wallpaper name.
 */
package com.dravovo.yunvd;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovo.yunvd.utils.CacheUtils;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.ToastUtils;

import record.RecordClearer;

public class ClearActivity extends BaseActivity {
    /**
     * Created once in initialize and shared by the playback-row and clear-all listeners.
     */
    private RecordClearer recordManager;
    private RelativeLayout definitionLayout;
    private RelativeLayout playRatioLayout;
    private RelativeLayout otherLayout;
    private TextView clearAllText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_clear);
        findViewById(R.id.setting_clear).setBackgroundResource(R.drawable.video_details_bg);
        initialize();
    }

    /**
     * The order matters: the listeners use recordManager and the looked-up views, so both must be
     * set first or a click would hit null.
     */
    protected void initialize() {
        recordManager = new RecordClearer(this);
        initViews();
        setClickListeners();
    }

    protected void initViews() {
        definitionLayout = (RelativeLayout) findViewById(R.id.clear_setting_content_definition);
        playRatioLayout = (RelativeLayout) findViewById(R.id.clear_setting_content_playratio);
        otherLayout = (RelativeLayout) findViewById(R.id.clear_setting_other);
        clearAllText = (TextView) findViewById(R.id.all_cache_clear_tv);
        // The definition row is found but hidden, so it cannot be tapped.
        definitionLayout.setVisibility(View.GONE);
    }

    protected void setClickListeners() {

        playRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record type 2: playback records
                recordManager.clearRecords(Constant.TYPE_LS);
                ToastUtils.showToast(context, R.string.Playback_record_cleaning_successful, R.drawable.toast_smile);
            }
        });
        // Clears only the data cache; records are left as they are.
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheUtils.clearDataCache(context);
                ToastUtils.showToast(context, R.string.Data_cache_cleaning_successful, R.drawable.toast_smile);
            }
        });
        clearAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the blank wallpaper name is saved before the
                // other clears run.
                preferences.edit().putString("wallpaperFileName", "").commit();
                recordManager.clearRecords(Constant.TYPE_ZJ);
                recordManager.clearRecords(Constant.TYPE_LS);
                CacheUtils.clearDataCache(context);
                ToastUtils.showToast(context, R.string.Cleanup_successful, R.drawable.toast_smile);
            }
        });
    }
}
