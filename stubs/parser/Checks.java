// Stand-in for the engine's parser.Checks (media3 Assertions.checkNotNull under a short name).
package parser;

public final class Checks {

    public static <T> T checkNotNull(T reference) {
        return androidx.media3.common.util.Assertions.checkNotNull(reference);
    }
}
