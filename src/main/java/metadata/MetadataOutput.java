package metadata;

import androidx.media3.common.Metadata;

/**
 * Receives decoded metadata, on the output looper's thread or directly when none.
 */
public interface MetadataOutput {
    /**
     * Called when there is metadata associated with the current playback time.
     *
     * @param metadata The metadata.
     */
    void onMetadata(Metadata metadata);
}
