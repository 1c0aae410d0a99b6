/*
 * Feeds a data source through a ChunkExtractor and lets a canceled load resume where it stopped.
 * Each load opens the source at the stored offset within dataSpec, wraps it as an ExtractorInput
 * and calls extractor.read until it returns false or cancelLoad sets the flag. The reached offset
 * is saved even if reading throws, and the source is closed in every case.
 */
package app.loader;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

import upstream.DataSource;
import upstream.DataSourceUtil;
import upstream.DataSpec;

public final class SeekingChunkLoader extends Chunk {

    private final ChunkExtractor extractor;

    private volatile boolean canceled;
    /**
     * Bytes already consumed, counted from dataSpec.position; while it is zero, load initialises
     * the extractor again.
     */
    private long nextLoadPosition;

    private ChunkExtractor.TrackOutputProvider output;

    public SeekingChunkLoader(
            DataSource dataSource,
            DataSpec dataSpec,
            Format outputFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            ChunkExtractor extractor) {
        // Start and end times are left unset.
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA_INITIALIZATION, outputFormat, trackSelectionReason,
                trackSelectionData, C.TIME_UNSET, C.TIME_UNSET);
        this.extractor = extractor;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public void load() throws IOException {
        if (nextLoadPosition == 0) {
            // Initialise the extractor only on the first load; later loads resume from nextLoadPosition.
            extractor.init(output, C.TIME_UNSET, C.TIME_UNSET);
        }
        try {
            DataSpec loadDataSpec = dataSpec.subrange(nextLoadPosition);
            ExtractorInput input =
                    new DefaultExtractorInput(dataSource, loadDataSpec.position, dataSource.open(loadDataSpec));
            try {
                while (!canceled && extractor.read(input)) {
                    // Do nothing.
                }
            } finally {
                // Example: dataSpec.position 1000 and an input stopped at 5000 give 4000, so the
                // next load opens subrange(4000).
                nextLoadPosition = input.getPosition() - dataSpec.position;
            }
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
    }

    /**
     * Must be set before the first load, because load passes whatever is stored here to
     * extractor.init.
     */
    public void setOutput(ChunkExtractor.TrackOutputProvider output) {
        this.output = output;
    }
}
