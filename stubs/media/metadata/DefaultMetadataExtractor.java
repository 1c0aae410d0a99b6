// Stand-in for the engine's media.metadata.DefaultMetadataExtractor (media3 CacheKeyFactory.DEFAULT):
// the cache key of an item is its custom key, or else its URI.
package media.metadata;

import mediaitem.MediaItemInfo;

final class DefaultMetadataExtractor {

    static String extract(MediaItemInfo mediaItem) {
        return mediaItem.key != null ? mediaItem.key : mediaItem.uri.toString();
    }
}
