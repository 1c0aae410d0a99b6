// Stand-in for the engine's parser.BoxReader: a big-endian reader over a byte array (emsg payloads),
// wrapping media3 ParsableByteArray under its own method names.
package parser;

import androidx.media3.common.util.ParsableByteArray;

public final class BoxReader {

    private final ParsableByteArray data;

    public BoxReader(byte[] bytes, int limit) {
        data = new ParsableByteArray(bytes, limit);
    }

    public String readNullTerminatedString() {
        return data.readNullTerminatedString();
    }

    public long readLong() {
        return data.readLong();
    }

    public byte[] getData() {
        return data.getData();
    }

    public int getPosition() {
        return data.getPosition();
    }

    public int limit() {
        return data.limit();
    }
}
