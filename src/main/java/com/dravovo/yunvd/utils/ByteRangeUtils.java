package com.dravovo.yunvd.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Byte Range Utilities
 * <p>
 * Helpers for mapping between playback progress and byte offsets and for
 * analysing buffered byte ranges.
 */
public final class ByteRangeUtils {

    // Leading bytes that are not mapped linearly to progress
    private static final long TOTAL_SLACK = 5050000L;
    // Largest gap between two ranges that still counts as contiguous
    private static final long READ_AHEAD_SLACK = 589824L;

    /**
     * One buffered span in progress space, from 0.0 to 1.0.
     */
    public static final class Segment {
        public final float start;
        public final float end;

        public Segment(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Estimates the playback time (in seconds) up to which data is contiguously
     * available starting from the current position.
     */
    public static double estimateBufferedEndSeconds(List<long[]> ranges, long contentLength,
                                                    double durationS, double currentPositionS) {
        // The result is in seconds, not bytes. Each range is a [start, end) byte pair, with end
        // exclusive.
        if (contentLength <= 0 || durationS <= 0 || ranges == null || ranges.isEmpty()) return 0;

        long positionByte = progressToByte(Math.max(0, Math.min(1.0, currentPositionS / durationS)), contentLength);

        // If the position itself is not buffered, the answer is the position, so nothing ahead
        // counts as available.
        if (!isInAnyRange(positionByte, ranges)) return Math.max(0, currentPositionS);

        long contiguousEnd = findContiguousEnd(ranges, positionByte);
        double contiguousProgress = byteToProgress(contiguousEnd, contentLength);
        // Any contiguous end inside the leading slack converts back to 0 s.
        return contiguousProgress * durationS;
    }

    /**
     * Checks whether a playback position falls inside one of the given byte ranges.
     */
    public static boolean isPositionCovered(double positionS, List<long[]> bufferedRanges,
                                            long contentLength, double durationS) {
        if (bufferedRanges == null || bufferedRanges.isEmpty() || positionS < 0 || contentLength <= 0 || durationS <= 0) return false;

        double positionProgress = Math.max(0, Math.min(1.0, positionS / durationS));
        long byteOffset = progressToByte(positionProgress, contentLength);
        return isInAnyRange(byteOffset, bufferedRanges);
    }

    /**
     * The end byte is exclusive. Null entries and arrays shorter than two are ignored.
     */
    public static boolean isInAnyRange(long byteOffset, List<long[]> ranges) {
        if (byteOffset < 0 || ranges == null || ranges.isEmpty()) return false;
        for (long[] range : ranges) {
            if (range != null && range.length >= 2 && byteOffset >= range[0] && byteOffset < range[1]) {
                return true;
            }
        }
        return false;
    }

    // ---- Conversion helpers ----

    /**
     * Maps progress (0.0-1.0) to a byte offset; beyond the leading slack the
     * mapping is linear over the remaining bytes.
     */
    public static long progressToByte(double progress, long contentLength) {
        if (contentLength <= 0) return 0;

        double clampedProgress = Math.max(0, Math.min(1.0, progress));
        long totalSlack = TOTAL_SLACK;
        // Files no larger than the slack map linearly over all their bytes.
        if (contentLength <= totalSlack) return (long) (clampedProgress * contentLength);

        // Progress 0 maps to byte 0, but any progress above 0 jumps past the slack. For 15,050,000
        // bytes, 0.5 gives 5,000,000 + 5,050,000 = 10,050,000.
        return clampedProgress <= 0 ? 0 : (long) (clampedProgress * (contentLength - totalSlack)) + totalSlack;
    }

    public static float byteToProgress(long byteOffset, long contentLength) {
        if (contentLength <= 0 || byteOffset < 0) return 0;

        if (contentLength > TOTAL_SLACK) {
            // This is the inverse of progressToByte, so every offset inside the slack reads as 0.
            // For example, 10,050,000 of 15,050,000 gives 0.5.
            if (byteOffset <= TOTAL_SLACK) return 0;
            long mappableRange = contentLength - TOTAL_SLACK;
            long effectiveOffset = byteOffset - TOTAL_SLACK;
            return Math.min(1.0f, (float) effectiveOffset / mappableRange);
        }
        return Math.min(1.0f, (float) byteOffset / contentLength);
    }

    /**
     * Finds the end of the contiguous cached range starting from byteOffset.
     * Two ranges with a gap of at most READ_AHEAD_SLACK bytes are considered contiguous.
     */
    public static long findContiguousEnd(List<long[]> ranges, long byteOffset) {
        // With no ranges, the offset is returned unchanged. Otherwise the result is never below 0.
        if (ranges == null || ranges.isEmpty()) return byteOffset;

        // Sorting a copy leaves the caller's list order untouched.
        List<long[]> sorted = new ArrayList<>(ranges);
        Collections.sort(sorted, new Comparator<long[]>() {
            @Override public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });

        long contiguousEnd = Math.max(0, byteOffset);
        for (long[] range : sorted) {
            // Ranges ending at or before the current end add nothing.
            if (range == null || range.length < 2 || range[1] <= contiguousEnd) continue;
            // The list is sorted by start, so once one range starts beyond the allowed gap, no
            // later range can join. For example, an end at 1,000,000 and a next start at 1,500,000
            // leave a 500,000 gap, which is joined.
            if (range[0] > contiguousEnd + READ_AHEAD_SLACK) break;
            contiguousEnd = Math.max(contiguousEnd, range[1]);
        }
        return contiguousEnd;
    }

    /**
     * Buffered enough: the position AND minBufferS ahead are reachable
     */
    public static boolean hasEnoughBuffer(double positionS, List<long[]> bufferedRanges,
                                          long contentLength, double durationS, double minBufferS) {
        if (bufferedRanges == null || bufferedRanges.isEmpty() || positionS < 0 || contentLength <= 0 || durationS <= 0) return false;

        double positionProgress = Math.max(0, Math.min(1.0, positionS / durationS));
        long positionByte = progressToByte(positionProgress, contentLength);
        // This check matters because estimateBufferedEndSeconds returns the position itself when
        // it is uncovered, which would pass whenever minBufferS is 0 or less.
        if (!isInAnyRange(positionByte, bufferedRanges)) return false;

        double bufferedEnd = estimateBufferedEndSeconds(bufferedRanges, contentLength, durationS, positionS);
        return bufferedEnd >= positionS + minBufferS;
    }

    /**
     * Converts byte ranges to displayable segments (0.0-1.0 progress space)
     */
    public static List<Segment> toRangeList(List<Map<String, Object>> ranges, long contentLength) {
        // Each map needs numeric "startByte" and "endByte" values. Entries missing either, or with
        // end not past start, are dropped. Overlapping ranges are not combined, so each becomes
        // its own segment.
        if (contentLength <= 0 || ranges == null || ranges.isEmpty()) return Collections.emptyList();

        List<long[]> mergedRanges = new ArrayList<>();
        for (Map<String, Object> range : ranges) {
            Object startObj = range.get("startByte");
            Object endObj = range.get("endByte");
            if (!(startObj instanceof Number) || !(endObj instanceof Number)) continue;
            long startByte = ((Number) startObj).longValue();
            long endByte = ((Number) endObj).longValue();
            if (endByte <= startByte) continue;
            mergedRanges.add(new long[]{startByte, endByte});
        }

        if (mergedRanges.isEmpty()) return Collections.emptyList();

        Collections.sort(mergedRanges, new Comparator<long[]>() {
            @Override public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });

        List<Segment> segments = new ArrayList<>();
        for (long[] range : mergedRanges) {
            float start = byteToProgress(range[0], contentLength);
            float end = byteToProgress(range[1], contentLength);
            // Drops segments narrower than 0.00005 of progress, including ranges lying wholly
            // inside the leading slack, since both ends map to 0.
            if (end <= start + 0.00005f) continue;
            segments.add(new Segment(start, end));
        }
        return segments;
    }
}
