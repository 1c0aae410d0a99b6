// Stand-in for the engine's boxes.impl.HandlerBox: the AVI stream header chunk ("strh"); reads the
// stream type FourCC as a track type: vids 2, auds 1, txts 3, else -1.
package boxes.impl;

import androidx.media3.common.util.ParsableByteArray;

final class HandlerBox implements TypedBox {

    private final int trackType;

    private HandlerBox(int trackType) {
        this.trackType = trackType;
    }

    static HandlerBox parse(ParsableByteArray reader) {
        switch (reader.readLittleEndianInt()) {
            case 0x73646976: // "vids"
                return new HandlerBox(2);
            case 0x73647561: // "auds"
                return new HandlerBox(1);
            case 0x73747874: // "txts"
                return new HandlerBox(3);
            default:
                return new HandlerBox(-1);
        }
    }

    int getTrackId() {
        return trackType;
    }

    @Override
    public int getType() {
        return 1752331379;
    }
}
