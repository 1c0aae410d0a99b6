// Stand-in for libVLC's IVLCVout interface (the real library needs its native engine): the video
// output that a player's surface is attached to.
package org.videolan.libvlc.interfaces;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Only these surface methods are declared, while libVLC's IVLCVout also has SurfaceView and
 * TextureView setters, subtitle-surface setters and callback registration.
 */
public interface IVLCVout {
    void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
