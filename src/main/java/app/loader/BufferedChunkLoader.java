/*
 * Loads a chunk by reading its whole data source into one growing byte array, then hands the bytes
 * to a subclass. load opens the source and reads blocks of up to DEFAULT_BUFFER_SIZE bytes until
 * the source reports end of input or cancelLoad sets the flag. The source is closed afterwards
 * even when a read throws. Subclasses get the buffer and the count of valid bytes through
 * onDataLoaded, which runs only when the load finished without being canceled.
 */
package app.loader;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;

import java.io.IOException;
import java.util.Arrays;

import upstream.DataSource;
import upstream.DataSourceUtil;
import upstream.DataSpec;

/**
 * Abstract {@link Chunk} that reads the whole data into a
 * byte buffer for further processing by {@link #onDataLoaded(byte[], int)}
 */
public abstract class BufferedChunkLoader extends Chunk {

    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    /**
     * Volatile so that a cancelLoad call from another thread is seen by the read loop in load.
     */
    private volatile boolean canceled;
    private byte[] data;

    public BufferedChunkLoader(
            DataSource dataSource,
            DataSpec dataSpec,
            int dataType,
            Format outputFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            byte[] data) {
        // Start and end times are left unset.
        super(dataSource, dataSpec, dataType, outputFormat, trackSelectionReason,
                trackSelectionData, C.TIME_UNSET, C.TIME_UNSET);
        this.data = data == null ? Util.EMPTY_BYTE_ARRAY : data;
    }

    /**
     * Grows the buffer by one block whenever fewer than DEFAULT_BUFFER_SIZE bytes lie past
     * position, so the next read always has room for a full block. Example: a 100-byte array at
     * position 0 grows to 16484; after a 16384-byte read, position 16384 needs 32768, so it grows
     * to 32868.
     */
    private void ensureCapacity(int position) {
        if (this.data.length < position + DEFAULT_BUFFER_SIZE) {
            this.data = Arrays.copyOf(this.data, this.data.length + DEFAULT_BUFFER_SIZE);
        }
    }

    @Override
    public final void cancelLoad() {
        canceled = true;
    }

    /**
     * The returned array can be longer than the loaded data; only the length passed to
     * onDataLoaded counts as valid bytes.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            int position = 0;
            int bytesRead = 0;
            // A read result of -1 marks the end of the input.
            while (bytesRead != -1 && !canceled) {
                ensureCapacity(position);
                bytesRead =
                        dataSource.read(
                                data,
                                /* offset= */ position,
                                /* readLength= */ DEFAULT_BUFFER_SIZE);
                if (bytesRead != -1) {
                    position += bytesRead;
                }
            }
            // A canceled load skips onDataLoaded and leaves the partly filled buffer in data.
            if (!canceled) {
                onDataLoaded(data, position);
            }
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
    }

    protected abstract void onDataLoaded(byte[] data, int length);
}
