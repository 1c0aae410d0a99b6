// Stand-in for libVLC's LibVLC (the real class loads the native engine and ends the process when it
// cannot): holds the application context; the global options have no engine to go to.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

import org.videolan.libvlc.interfaces.ILibVLC;

public class LibVLC implements ILibVLC {
    private final Context appContext;

    /**
     * The options are ignored; libVLC passes them to its native engine.
     */
    public LibVLC(Context context, List<String> options) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    public void release() {
    }
}
