// Stand-in for the engine's util.Checks (media3 Assertions.checkNotNull under a short name).
package util;

public final class Checks {

    public static <T> T checkNotNull(T reference) {
        return androidx.media3.common.util.Assertions.checkNotNull(reference);
    }
}
