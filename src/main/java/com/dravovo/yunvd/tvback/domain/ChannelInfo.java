package com.dravovo.yunvd.tvback.domain;

/** A catch-up channel as the backend lists it (filled by Gson). */
public class ChannelInfo {
    private String channeName;

    public String getChanneName() {
        return channeName;
    }
}
