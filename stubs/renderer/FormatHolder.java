// Stand-in for the engine's renderer.FormatHolder: holds the format last read by BaseRenderer.readSource.
package renderer;

import androidx.media3.common.Format;

public final class FormatHolder {
    public Format format;
}
