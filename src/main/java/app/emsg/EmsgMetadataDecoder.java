/*
 * Turns an EMSG box payload into a one-entry Metadata holding an EventMessage. decode wraps the
 * buffer's bytes in a ParsableByteArray and hands it to decodeEventMessage. That method reads the
 * scheme URI and value as null-terminated strings, then the duration and id as 8-byte longs, and
 * copies every remaining byte up to the limit as the body, the same order EventMessageEncoder
 * writes.
 */
package app.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * EMSG Metadata Decoder - Parses EMSG box payloads into EventMessage metadata.
 */
public final class EmsgMetadataDecoder extends SimpleMetadataDecoder {

  @Override
  protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
    // Reading starts at index 0 of the backing array and stops at the buffer's limit; the buffer's
    // position is not consulted.
    final ParsableByteArray segmentReader = new ParsableByteArray(buffer.array(), buffer.limit());
    final EventMessage message = decodeEventMessage(segmentReader);
    return new Metadata(message);
  }

  /**
   * Extracts EventMessage from the specified EMSG box reader.
   * Reads fields in order: schemeIdUri, value, durationMs, id, body.
   */
  public EventMessage decodeEventMessage(ParsableByteArray reader) {
    final String schemeIdUri = Assertions.checkNotNull(reader.readNullTerminatedString());
    final String value = Assertions.checkNotNull(reader.readNullTerminatedString());
    final long durationMs = reader.readLong();
    final long id = reader.readLong();
    final byte[] messageData =
        Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());
    return new EventMessage(
        schemeIdUri, value, durationMs, id, messageData);
  }
}
