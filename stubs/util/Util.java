// Stand-in for the engine's util.Util (media3 Util under a short package name); passes on to media3.
package util;

import android.os.Handler;
import android.os.Looper;

public final class Util {

    public static final byte[] EMPTY_BYTE_ARRAY = androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY;

    public static Handler createHandler(Looper looper, Handler.Callback callback) {
        return androidx.media3.common.util.Util.createHandler(looper, callback);
    }

    public static <T> T requireNonNull(T value) {
        return androidx.media3.common.util.Util.castNonNull(value);
    }
}
