// Stand-in for ijkplayer's IjkTimedText (the library is not served): one shown subtitle text.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final String text;

    /** The bounds are not kept: nothing reads them. */
    public IjkTimedText(Rect bounds, String text) {
        this.text = text;
    }

    /**
     * Text only; ijkplayer's class also has getBounds, which this stub lacks.
     */
    public String getText() {
        return text;
    }
}
