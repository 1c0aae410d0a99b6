package com.dravovo.yunvd.dao.bean;

/** A favourite TV station in one of the home slots (tvindex 0..4). */
public class TVSCollect {
    private String channelname;
    private String channelpic;
    private int tvindex;

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannelpic() {
        return channelpic;
    }

    public void setChannelpic(String channelpic) {
        this.channelpic = channelpic;
    }

    public int getTvindex() {
        return tvindex;
    }

    public void setTvindex(int tvindex) {
        this.tvindex = tvindex;
    }
}
