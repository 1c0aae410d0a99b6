// Stand-in for the engine's boxes.impl.TrackBox: the AVI stream format chunk ("strf"), kept for video
// and audio streams only.
package boxes.impl;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.avi.AviExtractor;

final class TrackBox implements TypedBox {

    static TypedBox parse(int trackType, ParsableByteArray reader) {
        return trackType == C.TRACK_TYPE_VIDEO || trackType == C.TRACK_TYPE_AUDIO ? new TrackBox() : null;
    }

    @Override
    public int getType() {
        return AviExtractor.FOURCC_strf;
    }
}
