// Stand-in for the engine's util.NullChecks (media3 Util.castNonNull under a short name).
package util;

public final class NullChecks {

    public static <T> T castNonNull(T value) {
        return androidx.media3.common.util.Util.castNonNull(value);
    }
}
