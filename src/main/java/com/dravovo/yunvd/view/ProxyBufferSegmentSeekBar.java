/*
 * Seek bar that overlays buffered regions as rounded capsules on the hairline track drawn by its
 * parent. Segments are normalized 0–1 fractions of the track width. setBufferedTimelineSegments
 * replaces the held list and invalidates only when the new list differs beyond a small tolerance.
 * onDraw maps each segment to pixels between the paddings and starts it no earlier than the
 * current progress position, so buffered pills appear only ahead of the playhead.
 */
package com.dravovo.yunvd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ByteRangeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带已缓冲时间线分段自绘：与 {@link HairlineTrackSeekBar} 细线栈一致，在已缓冲区间内绘制圆角胶囊。
 */
public class ProxyBufferSegmentSeekBar extends HairlineTrackSeekBar {

    /**
     * Owned list; it holds the caller's segment objects but never the caller's list itself.
     */
    @NonNull private final List<ByteRangeUtils.Segment> segments = new ArrayList<>();
    @NonNull private final Paint bufferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProxyBufferSegmentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProxyBufferSegmentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        bufferPaint.setColor(ContextCompat.getColor(getContext(), R.color.player_seekbar_buffer));
        bufferPaint.setStyle(Paint.Style.FILL);
        bufferPaint.setAntiAlias(true);
    }

    /**
     * Null and empty lists count as equal. Endpoints match within 5e-5, so 0.10000 and 0.10004 are
     * equal while 0.1000 and 0.1001 differ. A null element makes the lists unequal.
     */
    private static boolean segmentsEqual(@Nullable List<ByteRangeUtils.Segment> a, @Nullable List<ByteRangeUtils.Segment> b) {
        if (a == b) {
            return true;
        }
        int na = a == null ? 0 : a.size();
        int nb = b == null ? 0 : b.size();
        if (na != nb) {
            return false;
        }
        if (na == 0) {
            return true;
        }
        for (int i = 0; i < na; i++) {
            ByteRangeUtils.Segment sa = a.get(i);
            ByteRangeUtils.Segment sb = b.get(i);
            if (sa == null || sb == null) {
                return false;
            }
            if (Math.abs(sa.start - sb.start) > 5e-5f || Math.abs(sa.end - sb.end) > 5e-5f) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = w - getPaddingRight();
        float trackW = right - left;
        if (trackW <= 0f) {
            return;
        }
        // Capsules are as thick as the hairline and centered vertically on it.
        float lineStroke = getHairlineWidth(getResources());
        float cy = h * 0.5f;
        float top = cy - lineStroke * 0.5f;
        float bottom = cy + lineStroke * 0.5f;
        int max = getMax();
        // With left 10, track width 200, progress 30 and max 100, currentX is 10 + 200 * 0.3 = 70.
        float currentX = max > 0
                ? left + trackW * (getProgress() / (float) max)
                : left;

        for (ByteRangeUtils.Segment seg : segments) {
            float x0 = left + trackW * seg.start;
            float x1 = left + trackW * seg.end;
            // For a segment 0.2–0.6, x0 is 50 and x1 is 130. With currentX 70, the capsule spans
            // 70–130, and a segment ending at or behind the playhead is skipped.
            float drawLeft = Math.max(x0, currentX);
            if (x1 > drawLeft + 0.5f) {
                // Corner radius of half the stroke rounds the ends into a capsule.
                canvas.drawRoundRect(drawLeft, top, x1, bottom, lineStroke * 0.5f, lineStroke * 0.5f, bufferPaint);
            }
        }
    }

    /**
     * @param timelineSegments 归一化区间
     */
    public void setBufferedTimelineSegments(@Nullable List<ByteRangeUtils.Segment> timelineSegments) {
        // Skipping equal lists avoids needless invalidations when the same ranges are reported
        // repeatedly.
        if (segmentsEqual(this.segments, timelineSegments)) {
            return;
        }
        segments.clear();
        if (timelineSegments != null && !timelineSegments.isEmpty()) {
            segments.addAll(timelineSegments);
        }
        invalidate();
    }

    public void clearSegments() {
        // Invalidate only when something was actually removed.
        if (!segments.isEmpty()) {
            segments.clear();
            invalidate();
        }
    }
}
