// Stand-in for the engine's playback.BaseRenderer: a media3 BaseRenderer that hands the stream change
// on in the older 3-argument form and marks a sample read before the last reset position as
// decode-only.
package playback;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.MediaSource;

import decoder.SampleBuffer;

public abstract class BaseRenderer extends androidx.media3.exoplayer.BaseRenderer {

    public BaseRenderer(int trackType) {
        super(trackType);
    }

    @Override
    protected final void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs,
            MediaSource.MediaPeriodId mediaPeriodId) {
        onStreamChanged(formats, startPositionUs, offsetUs);
    }

    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
    }

    protected final int readSource(FormatHolder formatHolder, SampleBuffer buffer, int readFlags) {
        int result = super.readSource(formatHolder, buffer, readFlags);
        if (result == C.RESULT_BUFFER_READ && !buffer.isEndOfStream()
                && buffer.timeUs < getLastResetPositionUs()) {
            buffer.addFlag(SampleBuffer.FLAG_DECODE_ONLY);
        }
        return result;
    }
}
