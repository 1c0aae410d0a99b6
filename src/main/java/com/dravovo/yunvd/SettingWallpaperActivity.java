package com.dravovo.yunvd;

public class SettingWallpaperActivity extends BaseActivity {
}
