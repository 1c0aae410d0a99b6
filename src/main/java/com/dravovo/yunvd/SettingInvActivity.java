package com.dravovo.yunvd;

public class SettingInvActivity extends BaseActivity {
}
