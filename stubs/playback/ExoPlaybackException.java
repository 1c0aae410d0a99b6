// Stand-in for the engine's playback.ExoPlaybackException: unchecked, wraps media3's (final) exception.
package playback;

public final class ExoPlaybackException extends RuntimeException {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
