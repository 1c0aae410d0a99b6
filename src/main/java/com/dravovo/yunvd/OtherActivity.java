package com.dravovo.yunvd;

public class OtherActivity extends BaseActivity {
}
