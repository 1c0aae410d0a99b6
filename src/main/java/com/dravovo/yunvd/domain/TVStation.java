package com.dravovo.yunvd.domain;

import java.util.List;

/** Station list reply: code "200" = ok. */
public class TVStation {
    private String code;
    private List<TVStationInfo> data;

    public String getCode() {
        return code;
    }

    public List<TVStationInfo> getData() {
        return data;
    }
}
