package com.dravovo.yunvd;

public class SettingRemoteActivity extends BaseActivity {
}
