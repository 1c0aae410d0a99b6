/*
 * Holds one episode entry as read from an answer; id and title are only read back through the
 * getters.
 */
package com.dravovo.yunvd.vod.domain;

import java.io.Serializable;

/** One playable entry (episode) of a title: its id for the episode endpoint and its title. */
public class VodUrlList implements Serializable {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
