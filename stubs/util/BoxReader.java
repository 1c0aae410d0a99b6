// Stand-in for the engine's util.BoxReader: a little-endian reader over a byte array (AVI/CAMM data),
// wrapping media3 ParsableByteArray. startPosition() returns the limit and seek(int) sets it.
package util;

import androidx.media3.common.util.ParsableByteArray;

public final class BoxReader {

    private final ParsableByteArray data = new ParsableByteArray();

    public void reset(byte[] bytes, int limit) {
        data.reset(bytes, limit);
    }

    public int readInt() {
        return data.readLittleEndianInt();
    }

    public int remaining() {
        return data.bytesLeft();
    }

    public int position() {
        return data.getPosition();
    }

    public void setPosition(int position) {
        data.setPosition(position);
    }

    public void skipTo(int position) {
        data.setPosition(position);
    }

    /** The end of the readable part: the current limit. */
    public int startPosition() {
        return data.limit();
    }

    /** Moves the limit. */
    public void seek(int limit) {
        data.setLimit(limit);
    }
}
