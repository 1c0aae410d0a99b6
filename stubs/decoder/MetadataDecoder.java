// Stand-in for the engine's decoder.MetadataDecoder: decodes one metadata sample, or returns null.
package decoder;

import androidx.media3.common.Metadata;

public interface MetadataDecoder {
    Metadata decode(DecoderInputBuffer inputBuffer);
}
