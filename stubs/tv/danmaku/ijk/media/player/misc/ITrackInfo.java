// Stand-in for ijkplayer's ITrackInfo (the library is not served): one entry of an engine's track list.
package tv.danmaku.ijk.media.player.misc;

/**
 * ijkplayer's ITrackInfo also has getFormat, getInfoInline and the UNKNOWN and METADATA track
 * types.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;

    int getTrackType();

    String getLanguage();
}
