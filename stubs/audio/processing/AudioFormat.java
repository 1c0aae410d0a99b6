// Stand-in for the engine's audio.processing.AudioFormat (media3 AudioProcessor.AudioFormat):
// sample rate, channel count and encoding (2 = 16-bit PCM); NOT_SET has all three at -1.
package audio.processing;

public final class AudioFormat {

    public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);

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
