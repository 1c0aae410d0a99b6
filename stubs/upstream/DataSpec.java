// Stand-in for the engine's upstream.DataSpec (media3 DataSpec, which is final): a piece of media from
// a byte position on.
package upstream;

import android.net.Uri;

import mediaitem.MediaItemInfo;

public final class DataSpec extends MediaItemInfo {

    public final long position;

    public DataSpec(Uri uri, long position, String key) {
        super(uri, key);
        this.position = position;
    }

    /** The media from offset bytes further on. */
    public DataSpec subrange(long offset) {
        return new DataSpec(uri, position + offset, key);
    }
}
