/*
 * Progress bar that paints a white text label centered over the bar on every draw, refreshing that
 * label each time progress is set. The paint is built once in each constructor, and the label is
 * recomputed in setProgress before the superclass stores the value.
 */
package com.dravovo.yunvd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dravovo.yunvd.R;

public class PlayerProgressBar extends ProgressBar {
    String text;
    Paint textPaint;

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only this constructor passes CustomProgressStyle as the default style resource.
        super(context, attrs, defStyleAttr, R.style.CustomProgressStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sm_24));
        textPaint.setColor(Color.WHITE);
    }

    private void setText(int progress) {
        text = "";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        // Text bounds are measured relative to the baseline origin, so centerY is negative for
        // glyphs above the baseline.
        textPaint.getTextBounds(text, 0, text.length(), rect);

        // 居中定位
        int x = (getWidth() / 2) - rect.centerX();
        // Subtracting the bounds' center instead of half the width and height centers the glyphs
        // themselves; the negative centerY pushes the baseline down below the midpoint.
        int y = (getHeight() / 2) - rect.centerY();

        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The label is updated before the superclass stores the progress, so the redraw it
        // requests already sees the new text.
        setText(progress);
        super.setProgress(progress);
    }

}
