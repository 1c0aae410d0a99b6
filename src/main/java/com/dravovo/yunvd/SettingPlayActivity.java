package com.dravovo.yunvd;

import android.os.Bundle;
import android.widget.TextView;

import com.dravovo.yunvd.utils.PrebufferSettingsPanel;

/** Play settings: prebuffer and stream-proxy values of both players (PrebufferSettingsPanel). */
public class SettingPlayActivity extends BaseActivity {
    private TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_play);
        hintText = (TextView) findViewById(R.id.play_setting_hint);
        PrebufferSettingsPanel panel = new PrebufferSettingsPanel(this, getWindow().getDecorView());
        panel.setChangeListener(new PrebufferSettingsPanel.ChangeListener() {
            @Override
            public void onSettingsChanged() {
                hintText.setText(R.string.play_setting_saved);
            }
        });
        panel.requestInitialFocus();
    }
}
