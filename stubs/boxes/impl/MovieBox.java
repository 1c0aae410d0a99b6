// Stand-in for the engine's boxes.impl.MovieBox: the AVI main header chunk ("avih").
package boxes.impl;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.avi.AviExtractor;

final class MovieBox implements TypedBox {

    static TypedBox parse(ParsableByteArray reader) {
        return new MovieBox();
    }

    @Override
    public int getType() {
        return AviExtractor.FOURCC_avih;
    }
}
