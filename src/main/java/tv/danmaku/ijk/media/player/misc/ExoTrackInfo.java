/*
 * Holds one track's type code and language in immutable fields, and hands them back unchanged
 * through the ITrackInfo getters.
 */
package tv.danmaku.ijk.media.player.misc;

public class ExoTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;

    public ExoTrackInfo(int trackType, String language) {
        this.trackType = trackType;
        this.language = language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return language;
    }
}
