// Stand-in for the engine's boxes.impl.MovieBox: the AVI main header chunk ("avih").
package boxes.impl;

import util.BoxReader;

final class MovieBox implements TypedBox {

    static TypedBox parse(BoxReader reader) {
        return new MovieBox();
    }

    @Override
    public int getType() {
        return 1751742049;
    }
}
