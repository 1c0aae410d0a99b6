package com.dravovo.yunvd;

public class SettingPlayActivity extends BaseActivity {
}
