/*
 * Wraps another drawable and forwards its size, padding, opacity, state, level, alpha, colour
 * filter and visibility to it. Its own callback passes the inner drawable's invalidate and
 * schedule requests on as if they came from this wrapper, so the inner drawable's animations reach
 * whatever hosts the wrapper. When drawing, it squeezes the inner drawable vertically around the
 * centre of the bounds whenever the bounds are taller than minScale pixels. Otherwise it draws the
 * inner drawable unscaled.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draw content by scaling it.
 */
public final class ScaledDrawable extends Drawable {
    private final Drawable drawable;
    private final float minScale;
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public ScaledDrawable(Drawable drawable, float minScale) {
        this.drawable = drawable;
        // Clamps the value to at least 1, so 0.5 becomes 1.0.
        this.minScale = Math.max(1.0f, minScale);
        // Replaces any callback the inner drawable already had, so its redraw requests now reach
        // only this wrapper.
        drawable.setCallback(callback);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        boolean scaled = false;
        // Heights of 0 returned above; a height of 1 skips scaling. Example: minScale 4 and height
        // 40 give scale 0.1, so the content is drawn 4 px tall around the centre. A height of 3
        // gives 1.33, which is not below 1, so the content is drawn unscaled.
        if (bounds.height() > 1) {
            float scale = this.minScale / bounds.height();
            if (!(scale >= 1.0f)) {
                scaled = true;
                // The restore sits in finally, so the canvas matrix is reset even if the inner
                // draw throws.
                canvas.save();
                try {
                    canvas.scale(1.0f, scale, bounds.exactCenterX(), bounds.exactCenterY());
                    this.drawable.setBounds(bounds);
                    this.drawable.draw(canvas);
                } finally {
                    canvas.restore();
                }
            }
        }
        if (scaled == false) {
            this.drawable.setBounds(bounds);
            this.drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return this.drawable.getPadding(padding);
    }

    @Override
    public boolean isStateful() {
        return this.drawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        this.drawable.jumpToCurrentState();
    }

    @Override
    public Drawable mutate() {
        // Returns the wrapper, not the inner result, so callers keep holding the scaling wrapper.
        this.drawable.mutate();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return this.drawable.setLevel(level);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return this.drawable.setState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.drawable.setColorFilter(cf);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes sure both drawables always receive the visibility change.
        return super.setVisible(visible, restart) | this.drawable.setVisible(visible, restart);
    }
}
