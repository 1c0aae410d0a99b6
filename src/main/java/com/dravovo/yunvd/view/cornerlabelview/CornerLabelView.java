/*
 * Draws a square view with a coloured diagonal band that carries one line of text, with all
 * settings read from XML attributes. The constructor reads the attributes and builds the paints
 * once. onMeasure keeps the view square, and onSizeChanged stores half of the shorter side, which
 * onDraw uses as both origin and extent. onDraw turns the canvas by quarter turns for the chosen
 * position and then by 45 degrees so the text runs along the band. Its clamps on cornerSize and
 * textPadding write back to the fields, so later measures and draws use the reduced values.
 */
package com.dravovo.yunvd.view.cornerlabelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dravovo.yunvd.R;

public class CornerLabelView extends View {

    private int cornerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.RED;
    /**
     * A negative value means no padding was given and makes onDraw center the text across the
     * band.
     */
    private int textPadding = -1;

    private String text;
    /**
     * Number of clockwise quarter turns applied in onDraw; values 1 and 2 also flip the text.
     */
    private int orientation;
    private Path path;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    /**
     * Zero until the first onSizeChanged.
     */
    private int halfSize;

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerLabelView, 0, 0);
        // Only attributes present in the XML are visited, so any absent ones keep the field
        // defaults above.
        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CornerLabelView_labelPosition) {
                orientation = a.getInt(attr, 0);
            } else if (attr == R.styleable.CornerLabelView_labelSize) {
                cornerSize = a.getDimensionPixelSize(attr, cornerSize);
            } else if (attr == R.styleable.CornerLabelView_labelTextSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.CornerLabelView_labelTextColor) {
                textColor = a.getColor(attr, textColor);
            } else if (attr == R.styleable.CornerLabelView_labelText) {
                text = a.getString(attr);
            } else if (attr == R.styleable.CornerLabelView_labelBackground) {
                backgroundColor = a.getColor(attr, backgroundColor);
            } else if (attr == R.styleable.CornerLabelView_labelPadding) {
                textPadding = a.getDimensionPixelSize(attr, textPadding);
            }
        }
        a.recycle();
    }

    private void initPaints() {
        path = new Path();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centering the origin lets the quarter turns keep the shape inside the view.
        canvas.translate(halfSize, halfSize);
        canvas.rotate(90 * orientation);
        if (cornerSize > (halfSize * 2)) {
            cornerSize = halfSize * 2;
        }
        path.reset();
        // The band lies between the main diagonal and a parallel line cornerSize along the top
        // edge; halfSize 50 and cornerSize 40 give the points (-50,-50), (-10,-50), (50,10) and
        // (50,50).
        path.moveTo(-halfSize, -halfSize);
        path.lineTo(cornerSize - halfSize, -halfSize);
        path.lineTo(halfSize, halfSize - cornerSize);
        path.lineTo(halfSize, halfSize);
        path.close();
        canvas.drawPath(path, backgroundPaint);

        canvas.rotate(45);
        // Perpendicular width of the band; cornerSize 40 gives 28.
        int bandWidth = (int) ((Math.sqrt(2) / 2) * cornerSize);
        int textHeight = (int) -(textPaint.ascent() + textPaint.descent());
        int textCenterX = (int) -textPaint.measureText(text) / 2;
        int textCenterY;
        if (textPadding < 0) {
            // No padding given: center the text within the diagonal band
            if (cornerSize > halfSize) {
                cornerSize = halfSize;
            }
            // After the 45-degree turn the band spans y from 0 up to minus its width, so this
            // centers the text: with cornerSize 40 and textHeight 10, (-28.28 + 10) truncates to
            // -18 and halves to -9.
            textCenterY = (int) (-(Math.sqrt(2) / 2) * cornerSize + textHeight) / 2;
        } else if (orientation == 1 || orientation == 2) {
            // Stops padding from pushing the baseline past the centered position.
            if ((bandWidth - (textPadding - textPaint.ascent())) < ((bandWidth - textHeight) / 2)) {
                textCenterY = -(bandWidth - textHeight) / 2;
            } else {
                textCenterY = (int) -(bandWidth - (textPadding - textPaint.ascent()));
            }
        } else {
            // Padding is the distance from the diagonal to the baseline: first raised to at least
            // the descent, then capped at the centered position.
            if (textPadding < textPaint.descent()) {
                textPadding = (int) textPaint.descent();
            }
            if (textPadding > (bandWidth - textHeight) / 2) {
                textPadding = (bandWidth - textHeight) / 2;
            }
            textCenterY = -textPadding;
        }

        // For these orientations the canvas is flipped so the text is not drawn upside down
        if (orientation == 1 || orientation == 2) {
            // Shifting by the band width and scaling by -1 turns the text half a turn inside the
            // same band, so these quarter turns don't leave it upside down.
            canvas.translate(0, (float) (-(Math.sqrt(2) / 2) * cornerSize));
            canvas.scale(-1, -1);
        }
        canvas.drawText(text, textCenterX, textCenterY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // When both specs are AT_MOST the square is twice cornerSize; with only one axis AT_MOST,
        // the other axis's size is used for both sides.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(cornerSize * 2, cornerSize * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredHeight, desiredHeight);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredWidth, desiredWidth);
        } else if (desiredWidth != desiredHeight) {
            int size = Math.min(desiredWidth, desiredHeight);
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // For example, a 100 by 80 view gives 40, so drawing covers the top-left 80-pixel square.
        halfSize = Math.min(width, height) / 2;
    }
}
