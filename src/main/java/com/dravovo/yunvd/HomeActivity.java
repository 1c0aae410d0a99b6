package com.dravovo.yunvd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravovo.yunvd.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ExitConfirmDialog;
import app.settings.SettingFragment;
import app.ui.adapter.FragmentListPagerAdapter;

/** The launcher screen: entries, favourite stations and the settings page. */
public class HomeActivity extends BaseActivity {
    public ImageView focusImage;
    private ViewPager pager;

    /** Receives the progress of an update download (ToastUtils.downloadApk). */
    final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ToastUtils.MSG_DOWNLOAD_FAILED) {
                ToastUtils.showToast(HomeActivity.this, "下载失败：" + msg.obj, R.drawable.toast_err);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        focusImage = (ImageView) findViewById(R.id.home_focus_image);
        pager = (ViewPager) findViewById(R.id.home_pager);
        List<Fragment> pages = new ArrayList<>();
        pages.add(new SettingFragment());
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
        findViewById(R.id.home_entry_vod).requestFocus();
    }

    /** Places the focus frame over the focused tile; x and y are screen pixels. */
    public void setFocusBounds(int width, int height, float x, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) focusImage.getLayoutParams();
        params.width = width;
        params.height = height;
        focusImage.setLayoutParams(params);
        int[] origin = new int[2];
        ((View) focusImage.getParent()).getLocationOnScreen(origin);
        focusImage.setX(x - origin[0]);
        focusImage.setY(y - origin[1]);
    }

    /** Starts the update download; returns true so the dialog closes. */
    public boolean handleUpdate(String url, ExitConfirmDialog dialog) {
        ToastUtils.downloadApk(this, url, downloadHandler);
        return true;
    }
}
