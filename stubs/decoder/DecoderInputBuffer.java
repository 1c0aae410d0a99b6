// Stand-in for the engine's decoder.DecoderInputBuffer: a media3 DecoderInputBuffer with the subsample
// offset of metadata samples (media3 MetadataInputBuffer, which is final).
package decoder;

import metadata.MetadataBuffer;

public class DecoderInputBuffer extends androidx.media3.decoder.DecoderInputBuffer implements MetadataBuffer {

    public long subsampleOffsetUs;

    public DecoderInputBuffer() {
        super(BUFFER_REPLACEMENT_MODE_NORMAL);
    }
}
