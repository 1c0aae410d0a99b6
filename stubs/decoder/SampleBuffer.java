// Stand-in for the engine's decoder.SampleBuffer: a media3 DecoderInputBuffer whose decode-only flag
// (0x80000000, set by playback.BaseRenderer.readSource for samples before the last reset position) can be read.
package decoder;

public final class SampleBuffer extends androidx.media3.decoder.DecoderInputBuffer {
    public static final int FLAG_DECODE_ONLY = 0x80000000;

    public SampleBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }

    public boolean isDecodeOnly() {
        return getFlag(FLAG_DECODE_ONLY);
    }
}
