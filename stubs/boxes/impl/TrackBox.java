// Stand-in for the engine's boxes.impl.TrackBox: the AVI stream format chunk ("strf"), kept for video
// (track type 2) and audio (1) streams only.
package boxes.impl;

import androidx.media3.common.util.ParsableByteArray;

final class TrackBox implements TypedBox {

    static TypedBox parse(int trackType, ParsableByteArray reader) {
        return trackType == 2 || trackType == 1 ? new TrackBox() : null;
    }

    @Override
    public int getType() {
        return 1718776947;
    }
}
