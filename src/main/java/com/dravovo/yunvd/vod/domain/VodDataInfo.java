/*
 * Carries one title card. Gson fills its fields from the answer by their names, and no other code
 * in the class sets them except the replay trio. Until setReplay runs, showReplaySubtitle is
 * false, replayDisplayTitle null and lastPlayPositionMs 0, so an unplayed card keeps its ordinary
 * text. Being Serializable, a card can be put into an Intent or Bundle.
 */
package com.dravovo.yunvd.vod.domain;

import java.io.Serializable;

/**
 * One VOD title as the list, search and related answers give it (filled by Gson); the replay
 * fields are set from the play records.
 */
public class VodDataInfo implements Serializable {
    /**
     * Link that markReplays matches against play records and that is passed to the details screen
     * when the card is clicked.
     */
    private String nextlink;
    private String pic;
    private String title;
    private String publishDay;
    private String score;
    private String ratio;
    private String posterBottomText;
    private boolean showReplaySubtitle;
    private String replayDisplayTitle;
    private int lastPlayPositionMs;

    public String getNextlink() {
        return nextlink;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishDay() {
        return publishDay;
    }

    public String getScore() {
        return score;
    }

    public String getRatio() {
        return ratio;
    }

    public String getPosterBottomText() {
        return posterBottomText;
    }

    public boolean isShowReplaySubtitle() {
        return showReplaySubtitle;
    }

    public String getReplayDisplayTitle() {
        return replayDisplayTitle;
    }

    public int getLastPlayPositionMs() {
        return lastPlayPositionMs;
    }

    /** Marks the title as played: the card shows this line and position instead of the year. */
    public void setReplay(String replayDisplayTitle, int lastPlayPositionMs) {
        this.showReplaySubtitle = true;
        this.replayDisplayTitle = replayDisplayTitle;
        this.lastPlayPositionMs = lastPlayPositionMs;
    }
}
