// Stand-in bridge, placed in media3's package: a public face of media3's package-private Sonic
// (time stretch, pitch shift and resampling of 16-bit PCM), used by audio.processing.TempoPitchStream.
package androidx.media3.common.audio;

import java.nio.ShortBuffer;

public class SonicStream {

    private final Sonic sonic;

    public SonicStream(int inputSampleRateHz, int channelCount, float speed, float pitch, int outputSampleRateHz) {
        sonic = new Sonic(inputSampleRateHz, channelCount, speed, pitch, outputSampleRateHz);
    }

    public void queueInput(ShortBuffer buffer) {
        sonic.queueInput(buffer);
    }

    public void getOutput(ShortBuffer buffer) {
        sonic.getOutput(buffer);
    }

    public void queueEndOfStream() {
        sonic.queueEndOfStream();
    }

    public int getOutputSize() {
        return sonic.getOutputSize();
    }

    public int getPendingInputBytes() {
        return sonic.getPendingInputBytes();
    }

    public void flush() {
        sonic.flush();
    }
}
