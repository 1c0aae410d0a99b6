// Stand-in for the engine's boxes.impl.SampleBox: the AVI stream name chunk ("strn").
package boxes.impl;

import util.BoxReader;

final class SampleBox implements TypedBox {

    static TypedBox parse(BoxReader reader) {
        return new SampleBox();
    }

    @Override
    public int getType() {
        return 1852994675;
    }
}
