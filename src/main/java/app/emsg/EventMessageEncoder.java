package app.emsg;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Encodes EMSG box payload data back to binary format for serialization.
 * Converts EventMessage objects back to raw payload bytes.
 */
public final class EventMessageEncoder {

  /**
   * One buffer is reused by every call, so an instance must not encode on two threads at once.
   */
  private final ByteArrayOutputStream outputBytes;
  private final DataOutputStream dataStream;

  public EventMessageEncoder() {
    outputBytes = new ByteArrayOutputStream(512);
    dataStream = new DataOutputStream(outputBytes);
  }

  /**
   * Converts the given EventMessage into binary data.
   * Fields are written in order: schemeIdUri, value, durationMs, id, messageData.
   */
  public byte[] encode(EventMessage eventMessage) {
    // Drops the previous message; toByteArray returns a copy, so earlier results stay intact.
    outputBytes.reset();
    try {
      writeNullTerminatedString(dataStream, eventMessage.schemeIdUri);
      String value = eventMessage.value;
      if (value == null) {
        value = "";
      }
      writeNullTerminatedString(dataStream, value);
      dataStream.writeLong(eventMessage.durationMs);
      dataStream.writeLong(eventMessage.id);
      dataStream.write(eventMessage.messageData);
      dataStream.flush();
      return outputBytes.toByteArray();
    } catch (IOException e) {
      // Should not happen for ByteArrayOutputStream
      throw new RuntimeException(e);
    }
  }

  private static void writeNullTerminatedString(DataOutputStream stream, String value)
      throws IOException {
    // writeBytes emits one byte per char, its low eight bits.
    stream.writeBytes(value);
    stream.writeByte(0); // null terminator
  }
}
