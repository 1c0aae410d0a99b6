// Stand-in for the engine's upstream.DataSpec (media3 DataSpec, which is final): a byte range of a
// piece of media; length -1 means to the end.
package upstream;

import android.net.Uri;

import mediaitem.MediaItemInfo;

public final class DataSpec extends MediaItemInfo {

    public final long position;
    public final long length;

    public DataSpec(Uri uri, long position, long length, String key) {
        super(uri, key);
        this.position = position;
        this.length = length;
    }

    /** The range that starts offset bytes further on. */
    public DataSpec subrange(long offset) {
        return new DataSpec(uri, position + offset, length == -1 ? -1 : length - offset, key);
    }
}
