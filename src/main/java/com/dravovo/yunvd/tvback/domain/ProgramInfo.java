package com.dravovo.yunvd.tvback.domain;

/** A catch-up programme of one channel (filled by Gson): start time, name and stream. */
public class ProgramInfo {
    private String time;
    private String programName;
    private String url;

    public String getTime() {
        return time;
    }

    public String getProgramName() {
        return programName;
    }

    public String getUrl() {
        return url;
    }
}
