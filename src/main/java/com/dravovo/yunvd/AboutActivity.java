/*
 * Shows the about screen's donate, register and bind buttons through one click handler. onCreate
 * inflates the layout and wires the buttons. onResume sets which buttons are visible from the
 * stored session and, when logged in, adds a listener that repeats that update on session changes.
 */
package com.dravovo.yunvd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dialog.DonateDialogHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnDonate;
	private TextView btnRegister;
	private TextView btnBind;
	
	/**
	 * Logged out shows only register, logged in but unbound shows only bind, and logged in and
	 * bound hides both. The null guard covers calls before findViews has run.
	 */
	private void updateButtonVisibility(){
		if(btnRegister == null || btnBind == null){
			return;
		}
		boolean isLoggedIn = DonateConfig.SessionStore.isLoggedIn(preferences);
		int visibility = isLoggedIn ? View.GONE : View.VISIBLE;
		btnRegister.setVisibility(visibility);
		boolean isBound = DonateConfig.SessionStore.isBound(preferences);
		btnBind.setVisibility(isLoggedIn && !isBound ? View.VISIBLE : View.GONE);
	}

    protected void setupViews() {
        // findViews must come first because setClickListeners dereferences the fields it fills.
        findViews();
        setClickListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_quality_go_donate){
        	DonateDialogHelper.showDonateDialog(this, preferences);
        }else if(id == R.id.btn_quality_go_bind){
        	Intent userIntent = new Intent(this, UserActivity.class);
        	// This boolean extra is the only difference from the register branch, which opens the
        	// same activity.
        	userIntent.putExtra("extra_open_empower_center", true);
        	startActivity(userIntent);
        }else if(id == R.id.btn_quality_go_register){
        	Intent userIntent = new Intent(this, UserActivity.class);
        	startActivity(userIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_about);
        findViewById(R.id.setting_about).setBackgroundResource(R.drawable.video_details_bg);
        setupViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        updateButtonVisibility();
        // Visibility while logged out refreshes only on the next onResume.
        if (DonateConfig.SessionStore.isLoggedIn(preferences)) {
            DonateConfig.SessionStore.addChangeListener(this, preferences, new Runnable() {
                @Override
                public void run() {
                	updateButtonVisibility();
                }
            });
        }
    }

    protected void findViews() {
        btnDonate = (TextView) findViewById(R.id.btn_quality_go_donate);
        btnBind = (TextView) findViewById(R.id.btn_quality_go_bind);
        btnRegister = (TextView) findViewById(R.id.btn_quality_go_register);
    }

    protected void setClickListeners() {
        btnDonate.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }
}
