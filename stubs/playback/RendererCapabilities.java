// Stand-in for the engine's playback.RendererCapabilities; passes on to media3 RendererCapabilities.create.
package playback;

public final class RendererCapabilities {

    public static int create(int formatSupport) {
        return androidx.media3.exoplayer.RendererCapabilities.create(formatSupport);
    }
}
