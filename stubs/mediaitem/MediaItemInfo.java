// Stand-in for the engine's mediaitem.MediaItemInfo: the URI and optional custom cache key of a
// piece of media (upstream.DataSpec is one).
package mediaitem;

import android.net.Uri;

public class MediaItemInfo {

    public final Uri uri;
    public final String key;

    public MediaItemInfo(Uri uri, String key) {
        this.uri = uri;
        this.key = key;
    }
}
