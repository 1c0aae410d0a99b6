// Stand-in for the engine's metadata.MetadataDecoderBase (media3 SimpleMetadataDecoder): checks the
// sample's buffer and hands it on with its ByteBuffer.
package metadata;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.metadata.MetadataDecoder;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

public abstract class MetadataDecoderBase implements MetadataDecoder {

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = Assertions.checkNotNull(inputBuffer.data);
        Assertions.checkArgument(
                buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0);
        return decode(inputBuffer, buffer);
    }

    protected abstract Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
