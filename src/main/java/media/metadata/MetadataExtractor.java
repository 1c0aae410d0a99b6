/*
 * Turns a media item into a string; the default delegates to DefaultMetadataExtractor.extract.
 */
package media.metadata;

import mediaitem.MediaItemInfo;

public interface MetadataExtractor {

    MetadataExtractor DEFAULT_EXTRACTOR = DefaultMetadataExtractor::extract;

    String extract(MediaItemInfo mediaItem);

}
