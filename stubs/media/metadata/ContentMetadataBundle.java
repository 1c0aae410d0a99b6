// Stand-in for the missing cache's MetadataBundle: typed lookups in a media3 cache ContentMetadata.
package media.metadata;

import androidx.media3.datasource.cache.ContentMetadata;

public final class ContentMetadataBundle implements MetadataBundle {

    private final ContentMetadata metadata;

    public ContentMetadataBundle(ContentMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return metadata.get(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return metadata.get(key, defaultValue);
    }
}
