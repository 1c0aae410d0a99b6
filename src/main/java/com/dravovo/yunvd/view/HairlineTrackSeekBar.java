/*
 * Replaces the SeekBar's progress drawable with a ScaledDrawable that wraps it at the hairline
 * dimension, right after the superclass has built the drawable from the style.
 */
package com.dravovo.yunvd.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dravovo.yunvd.R;

import app.dialog.ScaledDrawable;

/**
 * SeekBar whose track is drawn as a thin line: the progress drawable (background and progress
 * layers) is squeezed by ScaledDrawable to the hairline height around the bar's centre.
 */
public class HairlineTrackSeekBar extends SeekBar {

    public HairlineTrackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        squeezeTrack();
    }

    public HairlineTrackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        squeezeTrack();
    }

    private void squeezeTrack() {
        Drawable track = getProgressDrawable();
        // A style without a progress drawable is left as it is.
        if (track != null) {
            setProgressDrawable(new ScaledDrawable(track, getHairlineWidth(getResources())));
        }
    }

    /** Stroke height of the track lines in pixels. */
    public float getHairlineWidth(Resources res) {
        // Called from the constructors, so an override in a subclass runs before that subclass's
        // own fields are set.
        return res.getDimension(R.dimen.player_seekbar_hairline);
    }
}
