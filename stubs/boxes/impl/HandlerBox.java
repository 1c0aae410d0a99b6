// Stand-in for the engine's boxes.impl.HandlerBox: the AVI stream header chunk ("strh"); reads the
// stream type FourCC as a media3 track type: vids video, auds audio, txts text, else unknown.
package boxes.impl;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.avi.AviExtractor;

final class HandlerBox implements TypedBox {

    private final int trackType;

    private HandlerBox(int trackType) {
        this.trackType = trackType;
    }

    static HandlerBox parse(ParsableByteArray reader) {
        switch (reader.readLittleEndianInt()) {
            case AviExtractor.FOURCC_vids:
                return new HandlerBox(C.TRACK_TYPE_VIDEO);
            case AviExtractor.FOURCC_auds:
                return new HandlerBox(C.TRACK_TYPE_AUDIO);
            case AviExtractor.FOURCC_txts:
                return new HandlerBox(C.TRACK_TYPE_TEXT);
            default:
                return new HandlerBox(C.TRACK_TYPE_UNKNOWN);
        }
    }

    int getTrackType() {
        return trackType;
    }

    @Override
    public int getType() {
        return AviExtractor.FOURCC_strh;
    }
}
