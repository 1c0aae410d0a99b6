// Stand-in for the engine's renderer.BaseRenderer (the player engine is not part of the app): enables a
// renderer on a media3 SampleStream handed in by the host (stream change, then position reset), reads
// samples from it, adding the stream offset to sample times and to the format's subsample offset, and
// disables it.
package renderer;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleStream;

public abstract class BaseRenderer {

    private final FormatHolder formatHolder = new FormatHolder();
    private SampleStream stream;
    private long streamOffsetUs;

    public BaseRenderer(int trackType) {
    }

    public final void enable(Format[] formats, SampleStream stream, long positionUs, boolean joining,
            long startPositionUs, long offsetUs) {
        this.stream = stream;
        this.streamOffsetUs = offsetUs;
        onStreamChanged(formats, startPositionUs, offsetUs);
        onPositionReset(positionUs, joining);
    }

    public final void disable() {
        stream = null;
        onDisabled();
    }

    protected final FormatHolder getFormatHolder() {
        formatHolder.clear();
        return formatHolder;
    }

    /** Returns C.RESULT_BUFFER_READ, C.RESULT_FORMAT_READ or C.RESULT_NOTHING_READ. */
    protected int readSource(FormatHolder holder, DecoderInputBuffer buffer, int flags) {
        int result = stream.readData(holder, buffer, flags);
        if (result == C.RESULT_BUFFER_READ && !buffer.isEndOfStream()) {
            buffer.timeUs += streamOffsetUs;
        } else if (result == C.RESULT_FORMAT_READ) {
            Format format = holder.format;
            if (format.subsampleOffsetUs != Format.OFFSET_SAMPLE_RELATIVE) {
                format = format.buildUpon()
                        .setSubsampleOffsetUs(format.subsampleOffsetUs + streamOffsetUs).build();
            }
            holder.format = format;
        }
        return result;
    }

    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
    }

    protected void onPositionReset(long positionUs, boolean joining) {
    }

    protected void onDisabled() {
    }

    public abstract boolean isReady();

    public abstract boolean isEnded();

    public abstract int supportsFormat(Format format);

    public abstract String getName();

    public abstract void render(long positionUs, long elapsedRealtimeUs);
}
