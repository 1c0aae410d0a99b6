package com.dravovo.yunvd;

public class UserActivity extends BaseActivity {
}
