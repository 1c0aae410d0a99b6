// Stand-in for the engine's metadata.MetadataBuffer: the type of a metadata sample buffer, implemented
// by decoder.DecoderInputBuffer.
package metadata;

public interface MetadataBuffer {
}
