// Stand-in for the engine's audio.processing.AudioFormat (media3 AudioProcessor.AudioFormat):
// sample rate, channel count and encoding (C.ENCODING_PCM_16BIT for 16-bit PCM); NOT_SET has all
// three at Format.NO_VALUE.
package audio.processing;

import androidx.media3.common.Format;

public final class AudioFormat {

    public static final AudioFormat NOT_SET = new AudioFormat(Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE);

    /**
     * Unlike media3's AudioFormat, no bytesPerFrame is derived from encoding and channel count.
     */
    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public AudioFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    @Override
    public String toString() {
        return "AudioFormat[sampleRate=" + sampleRate + ", channelCount=" + channelCount
                + ", encoding=" + encoding + ']';
    }
}
