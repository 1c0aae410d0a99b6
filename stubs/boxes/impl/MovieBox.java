// Stand-in for the engine's boxes.impl.MovieBox: the AVI main header chunk ("avih").
package boxes.impl;

import androidx.media3.common.util.ParsableByteArray;

final class MovieBox implements TypedBox {

    static TypedBox parse(ParsableByteArray reader) {
        return new MovieBox();
    }

    @Override
    public int getType() {
        return 1751742049;
    }
}
