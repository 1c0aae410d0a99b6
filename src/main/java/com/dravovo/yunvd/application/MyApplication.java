package com.dravovo.yunvd.application;

import android.app.Application;

import com.dravovo.yunvd.utils.SslTrustDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.config.EndpointPrefs;
import app.net.DeviceInfo;

public class MyApplication extends Application {
    private String playingKey;

    @Override
    public void onCreate() {
        super.onCreate();
        EndpointPrefs.init(this);
        DeviceInfo.init(this);
        ImageLoaderHolder.init(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new SslTrustDownloader(this))
                .build());
    }

    /** Key of the programme playing now, or null. */
    public String getPlayingKey() {
        return playingKey;
    }

    public void setPlayingKey(String playingKey) {
        this.playingKey = playingKey;
    }
}
