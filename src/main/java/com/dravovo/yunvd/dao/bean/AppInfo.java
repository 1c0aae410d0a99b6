package com.dravovo.yunvd.dao.bean;

import android.graphics.drawable.Drawable;

/** An installed launchable app as the "other" list shows it: icon, name and package. */
public class AppInfo {
    private Drawable appicon;
    private String appname;
    private String apppack;

    public Drawable getAppicon() {
        return appicon;
    }

    public void setAppicon(Drawable appicon) {
        this.appicon = appicon;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getApppack() {
        return apppack;
    }

    public void setApppack(String apppack) {
        this.apppack = apppack;
    }
}
