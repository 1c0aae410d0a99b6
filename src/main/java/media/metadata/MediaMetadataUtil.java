/*
 * Reads a redirect URI and a content length from a metadata bundle, giving null or -1 when the key
 * is absent.
 */
package media.metadata;

import android.net.Uri;

public final class MediaMetadataUtil {

    public static Uri getRedirectUri(MetadataBundle bundle) {
        String uriString = bundle.getString("exo_redir", null);
        return uriString == null ? null : Uri.parse(uriString);
    }

    public static long getContentLength(MetadataBundle bundle) {
        return bundle.getLong("exo_len", -1L);
    }
}
