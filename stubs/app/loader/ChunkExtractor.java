// Stand-in for the engine's app.loader.ChunkExtractor: reads a chunk's media from an ExtractorInput
// into the tracks of a TrackOutputProvider; the chunk source hands one in.
package app.loader;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public interface ChunkExtractor {

    void init(TrackOutputProvider trackOutputProvider, long startTimeUs, long endTimeUs);

    /** Returns whether there is more to read. */
    boolean read(ExtractorInput input) throws IOException;

    /**
     * This is empty, unlike media3's, which declares track(id, type).
     */
    interface TrackOutputProvider {
    }
}
