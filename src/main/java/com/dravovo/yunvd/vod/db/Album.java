/*
 * Holds one play record as an immutable value. queryRecords builds it from a database row, and
 * saveRecord writes it. The history grid shows it, and markReplays copies its state text and
 * position onto a list card whose link equals albumLink.
 */
package com.dravovo.yunvd.vod.db;

/** One stored play record: the title's link, title, picture, state text and last position. */
public class Album {
    private final String albumLink;
    private final String albumTitle;
    private final String albumPic;
    private final String albumState;
    private final int positionMs;

    public Album(String albumLink, String albumTitle, String albumPic, String albumState, int positionMs) {
        this.albumLink = albumLink;
        this.albumTitle = albumTitle;
        this.albumPic = albumPic;
        this.albumState = albumState;
        this.positionMs = positionMs;
    }

    public String getAlbumLink() {
        return albumLink;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public String getAlbumState() {
        return albumState;
    }

    public int getPositionMs() {
        return positionMs;
    }
}
