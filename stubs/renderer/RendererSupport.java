// Stand-in for the engine's renderer.RendererSupport; passes on to media3 RendererCapabilities.create.
package renderer;

import androidx.media3.exoplayer.RendererCapabilities;

public final class RendererSupport {

    public static int create(int formatSupport) {
        return RendererCapabilities.create(formatSupport);
    }
}
