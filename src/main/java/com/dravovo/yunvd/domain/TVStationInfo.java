package com.dravovo.yunvd.domain;

/** One station of the station list; the picture path is relative to Constant.HEARD_URL. */
public class TVStationInfo {
    private String channelname;
    private String channelpic;

    public String getChannelname() {
        return channelname;
    }

    public String getChannelpic() {
        return channelpic;
    }
}
