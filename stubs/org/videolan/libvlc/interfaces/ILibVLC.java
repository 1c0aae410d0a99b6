// Stand-in for libVLC's ILibVLC interface (the real library needs its native engine): the instance
// a Media and a MediaPlayer are made from.
package org.videolan.libvlc.interfaces;

import android.content.Context;

public interface ILibVLC {
    Context getAppContext();
}
