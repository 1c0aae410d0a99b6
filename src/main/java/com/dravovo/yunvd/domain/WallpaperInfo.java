package com.dravovo.yunvd.domain;

/** One wallpaper of the backend's list; the image path is relative to Constant.HEARD_URL. */
public class WallpaperInfo {
    private String skinpath;

    public String getSkinpath() {
        return skinpath;
    }
}
