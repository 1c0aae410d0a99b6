/*
 * Serializable wrapper around one VodFilterInfo list, flitter, which is exposed only through a
 * getter; no code here assigns it.
 */
package com.dravovo.yunvd.vod.domain;

import java.io.Serializable;
import java.util.List;

public class VodFilter implements Serializable{
    private List<VodFilterInfo> flitter;

    public List<VodFilterInfo> getFlitter() {
        return flitter;
    }

    @Override
    public String toString() {
        return "VodFilter [flitter=" + flitter + "]";
    }

}
