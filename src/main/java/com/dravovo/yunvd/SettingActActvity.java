package com.dravovo.yunvd;

public class SettingActActvity extends BaseActivity {
}
