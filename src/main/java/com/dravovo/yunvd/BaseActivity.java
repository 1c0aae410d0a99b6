/*
 * Gives every screen a Context field that points at itself and the private preferences file
 * "shenma". Both are set in onCreate, so subclasses can use them only after calling
 * super.onCreate.
 */
package com.dravovo.yunvd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** Base of the app's screens: the screen as a Context and the session preferences ("shenma"). */
public class BaseActivity extends FragmentActivity {
    protected Context context;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferences = getSharedPreferences("shenma", MODE_PRIVATE);
    }
}
