// Stand-in for the engine's boxes.impl.SampleBox: the AVI stream name chunk ("strn").
package boxes.impl;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.avi.AviExtractor;

final class SampleBox implements TypedBox {

    static TypedBox parse(ParsableByteArray reader) {
        return new SampleBox();
    }

    @Override
    public int getType() {
        return AviExtractor.FOURCC_strn;
    }
}
