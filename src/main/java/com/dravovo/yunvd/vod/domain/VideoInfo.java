/*
 * Episode entry holding a title, a display title and a URL, made Parcelable. writeToParcel packs
 * the three strings into a single Bundle under fixed keys, and CREATOR reads that Bundle back. The
 * keys in both places must match, because a missing key comes back as null.
 */
package com.dravovo.yunvd.vod.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    public String title;
    public String displayTitle;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    /** 选集展示用：IPTV 优先 displayTitle，否则回退 title */
    public String getDisplayLabelForEpisode(String sourceType) {
        // Example: sourceType "iptv" with displayTitle " News " returns "News". Any other type, or
        // a blank displayTitle, falls back to title, and a null title gives an empty string.
        if (sourceType != null && "IPTV".equalsIgnoreCase(sourceType)
                && displayTitle != null && displayTitle.trim().length() > 0) {
            return displayTitle.trim();
        }
        return title == null ? "" : title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("displayTitle", displayTitle);
        bundle.putString("url", url);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel parcel) {
            Bundle bundle = parcel.readBundle();
            VideoInfo vi = new VideoInfo();
            vi.title = bundle.getString("title");
            vi.displayTitle = bundle.getString("displayTitle");
            vi.url = bundle.getString("url");
            return vi;
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
