// Stand-in for the engine's audio.processing.TempoPitchStream: hands the work on to media3's Sonic
// through androidx.media3.common.audio.SonicStream.
package audio.processing;

import androidx.media3.common.audio.SonicStream;

import java.nio.ShortBuffer;

final class TempoPitchStream extends SonicStream {

    TempoPitchStream(int inputSampleRate, int channelCount, float speed, float pitch, int outputSampleRate) {
        super(inputSampleRate, channelCount, speed, pitch, outputSampleRate);
    }

    void putInput(ShortBuffer buffer) {
        queueInput(buffer);
    }

    void receiveOutput(ShortBuffer buffer) {
        getOutput(buffer);
    }

    void finish() {
        queueEndOfStream();
    }

    int availableBytes() {
        return getOutputSize();
    }
}
