// Stand-in for the engine's util.Assertions (media3 Assertions under a short package name); passes on to media3.
package util;

public final class Assertions {

    public static <T> T checkNotNull(T reference) {
        return androidx.media3.common.util.Assertions.checkNotNull(reference);
    }

    public static void checkArgument(boolean expression) {
        androidx.media3.common.util.Assertions.checkArgument(expression);
    }
}
