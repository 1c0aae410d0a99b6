// Stand-in for the engine's decoder.MetadataDecoder: decodes one metadata sample, or returns null.
package decoder;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer);
}
