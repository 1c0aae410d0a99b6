// Stand-in for the engine's audio.processing.AudioProcessor (media3 AudioProcessor): the PCM
// processor interface an audio sink drives.
package audio.processing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {

    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    AudioFormat configure(AudioFormat inputAudioFormat) throws AudioProcessingException;

    boolean isActive();

    void queueInput(ByteBuffer inputBuffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void flush();

    void reset();
}
