// Stand-in for ijkplayer's MediaInfo (the library is not served): only the type is used; both
// engines return null.
package tv.danmaku.ijk.media.player;

/**
 * Empty here, unlike ijkplayer's MediaInfo, which carries fields such as the player name and its
 * media meta data.
 */
public class MediaInfo {
}
