/*
 * Switches the VOD playback engine between "vlc" and "system" and lets PrebufferSettingsPanel edit
 * the prebuffer and stream-proxy values. The panel works on this activity's decor view, so it
 * needs the layout set first. Each change is written at once, by MediaUtils or by the panel, and
 * the hint line confirms it.
 */
package com.dravovo.yunvd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.PrebufferSettingsPanel;

/** Play settings: the VOD engine, prebuffer and stream-proxy values of both players (PrebufferSettingsPanel). */
public class SettingPlayActivity extends BaseActivity {
    private TextView hintText;
    private TextView engineText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_play);
        hintText = (TextView) findViewById(R.id.play_setting_hint);
        engineText = (TextView) findViewById(R.id.play_setting_engine);
        showEngine();
        engineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A two-way toggle. A stored "vlc" switches to "system", and any other stored
                // value switches to "vlc".
                boolean vlc = "vlc".equals(MediaUtils.getPlaybackEngine(SettingPlayActivity.this));
                MediaUtils.setPlaybackEngine(SettingPlayActivity.this, vlc ? "system" : "vlc");
                // The label is re-read from storage after writing, so it shows what was actually
                // saved.
                showEngine();
                hintText.setText(R.string.play_setting_saved);
            }
        });
        PrebufferSettingsPanel panel = new PrebufferSettingsPanel(this, getWindow().getDecorView());
        panel.setChangeListener(new PrebufferSettingsPanel.ChangeListener() {
            @Override
            public void onSettingsChanged() {
                hintText.setText(R.string.play_setting_saved);
            }
        });
        panel.requestInitialFocus();
    }

    private void showEngine() {
        engineText.setText(getString(R.string.play_setting_engine, MediaUtils.getEngineLabel(MediaUtils.getPlaybackEngine(this))));
    }
}
