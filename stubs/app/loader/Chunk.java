// Stand-in for the engine's app.loader.Chunk (media3 Chunk, which takes media3's own DataSpec and
// Format types): a piece of media to load, runnable on a media3 Loader.
package app.loader;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.upstream.Loader;

import upstream.DataSource;
import upstream.DataSpec;

public abstract class Chunk implements Loader.Loadable {

    protected final DataSpec dataSpec;
    protected final DataSource dataSource;

    /**
     * Only the source and spec are kept; media3's Chunk stores every argument.
     */
    public Chunk(DataSource dataSource, DataSpec dataSpec, int dataType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }
}
