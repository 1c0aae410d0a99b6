/*
 * Changes the tempo, pitch and sample rate of 16-bit PCM audio as one stage in an audio chain,
 * passing the samples through a TempoPitchStream. configure records the formats; flush makes them
 * active and, when configChanged is set, builds a new stream, otherwise it flushes the existing
 * one. queueInput hands samples to the stream, and getOutput drains whatever the stream has ready
 * into a reused direct buffer. Input and output byte counts since the last flush let
 * getMediaDuration turn a playout duration back into media time.
 */
package audio.processing;

import static androidx.media3.common.util.Assertions.checkNotNull;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class TempoPitchProcessor implements AudioProcessor {

    /**
     * Null until flush runs while the processor is active.
     */
    private TempoPitchStream stream;
    private float speed = 1.0f;
    private float pitch = 1.0f;

    /**
     * Set by configure; flush copies them into the active pair, which getMediaDuration reads.
     */
    private AudioFormat inputFormat = AudioFormat.NOT_SET;
    private AudioFormat outputFormat = AudioFormat.NOT_SET;
    private AudioFormat activeInputFormat = AudioFormat.NOT_SET;
    private AudioFormat activeOutputFormat = AudioFormat.NOT_SET;

    /**
     * Reused output buffer in native byte order, grown only when the stream has more bytes ready
     * than it holds; shortBuffer is a view of it.
     */
    private ByteBuffer directBuffer = EMPTY_BUFFER;
    private ShortBuffer shortBuffer = directBuffer.asShortBuffer();
    private ByteBuffer outputBuffer = EMPTY_BUFFER;
    /**
     * Read at flush to decide between building a new stream and flushing the old one.
     */
    private boolean configChanged;
    private int outputSampleRate = Format.NO_VALUE;

    /**
     * Counts since the last flush; getMediaDuration compares them.
     */
    private long inputBytes;
    private long outputBytes;
    private boolean endOfStreamQueued;

    /**
     * A new value reaches the stream only at the next flush, which builds a new stream.
     */
    public final void setSpeed(float speed){
        if (this.speed != speed) {
            this.speed = speed;
            configChanged = true;
        }
    }

    public final void setPitch(float pitch){
        if (this.pitch != pitch) {
            this.pitch = pitch;
            configChanged = true;
        }
    }

    @CanIgnoreReturnValue
    @Override
    public final AudioFormat configure(AudioFormat inputAudioFormat) throws AudioProcessingException {
        // Only 16-bit PCM is accepted, because samples are handled as shorts.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            throw new AudioProcessingException(inputAudioFormat);
        }
        // NO_VALUE means no output rate was chosen, so the input rate is kept.
        int sampleRate =
                outputSampleRate == Format.NO_VALUE
                        ? inputAudioFormat.sampleRate
                        : outputSampleRate;
        inputFormat = inputAudioFormat;
        outputFormat = new AudioFormat(sampleRate, inputAudioFormat.channelCount, C.ENCODING_PCM_16BIT);
        configChanged = true;
        return outputFormat;
    }

    @Override
    public final boolean isActive() {
        // Active when a format is configured and speed or pitch differs from 1 by at least 1e-4,
        // or the rate changes; speed 1.00005 with equal rates stays inactive.
        return outputFormat.sampleRate != Format.NO_VALUE
                && (Math.abs(speed - 1f) >= 1e-4f
                || Math.abs(pitch - 1f) >= 1e-4f
                || outputFormat.sampleRate != inputFormat.sampleRate);
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        if (!inputBuffer.hasRemaining()) {
            return;
        }
        // Throws if input arrives before a flush has built the stream.
        TempoPitchStream tempoPitchStream = checkNotNull(stream);
        // The short view covers the remaining bytes but has its own position, so the byte position
        // is moved by hand below to mark the input as consumed.
        ShortBuffer shortBuffer = inputBuffer.asShortBuffer();
        int inputSize = inputBuffer.remaining();
        inputBytes += inputSize;
        tempoPitchStream.putInput(shortBuffer);
        inputBuffer.position(inputBuffer.position() + inputSize);
    }

    @Override
    public final void queueEndOfStream() {
        // finish makes the stream give up its remaining samples; isEnded waits until they are
        // drained.
        if (stream != null) {
            stream.finish();
        }
        endOfStreamQueued = true;
    }

    @Override
    public final ByteBuffer getOutput() {
        if (stream != null) {
            int outputSize = stream.availableBytes();
            if (outputSize > 0) {
                // Example: 4096 bytes ready with an 8192-byte buffer reuses it after clearing;
                // 10000 bytes ready allocates a new 10000-byte buffer.
                if (directBuffer.capacity() < outputSize) {
                    directBuffer =
                            ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
                    shortBuffer = directBuffer.asShortBuffer();
                } else {
                    directBuffer.clear();
                    shortBuffer.clear();
                }

                stream.receiveOutput(shortBuffer);
                outputBytes += outputSize;
                // Writing through the short view does not move directBuffer's position, which
                // stays 0, so only the limit must mark the bytes written.
                directBuffer.limit(outputSize);
                outputBuffer = directBuffer;
            }
        }
        ByteBuffer outBuffer = outputBuffer;
        // Each chunk is handed out once; a second call with nothing new ready gets EMPTY_BUFFER.
        outputBuffer = EMPTY_BUFFER;
        return outBuffer;
    }

    @Override
    public final boolean isEnded() {
        return endOfStreamQueued
                && (stream == null || stream.availableBytes() == 0);
    }

    @Override
    public final void flush() {
        // When inactive, no stream is built or flushed and the active formats keep their earlier
        // values, but the counters and end flag below are still cleared.
        if (isActive()) {
            activeInputFormat = inputFormat;
            activeOutputFormat = outputFormat;

            if (configChanged) {
                stream = new TempoPitchStream(
                        activeInputFormat.sampleRate,
                        activeInputFormat.channelCount,
                        speed,
                        pitch,
                        activeOutputFormat.sampleRate);
            } else if (stream != null) {
                stream.flush();
            }
        }
        outputBuffer = EMPTY_BUFFER;
        inputBytes = 0;
        outputBytes = 0;
        endOfStreamQueued = false;
    }

    public final long getMediaDuration(long durationUs) {
        // below 1024 output bytes the measured ratio is too coarse, so the speed is used
        if (outputBytes >= 1024L) {
            // Input still held inside the stream has produced no output yet, so it is left out of
            // the ratio.
            long processedInputBytes = inputBytes - checkNotNull(stream).getPendingInputBytes();
            if (activeOutputFormat.sampleRate == activeInputFormat.sampleRate) {
                return Util.scaleLargeTimestamp(
                        durationUs,
                        processedInputBytes,
                        outputBytes);
            } else {
                // Bytes are weighted by the other side's rate so that the ratio compares
                // durations: equal byte counts with 48000 Hz input and 24000 Hz output give half
                // of durationUs.
                return Util.scaleLargeTimestamp(
                        durationUs,
                        processedInputBytes * activeOutputFormat.sampleRate,
                        outputBytes * activeInputFormat.sampleRate);
            }
        } else {
            // Example: speed 2 and 1000000 µs give 2000000 µs.
            return (long) ((double) speed * (double) durationUs);
        }
    }

    @Override
    public final void reset() {
        // Returns to the unconfigured state; configure and flush must run again before input is
        // queued.
        speed = 1f;
        pitch = 1f;
        inputFormat = AudioFormat.NOT_SET;
        outputFormat = AudioFormat.NOT_SET;
        activeInputFormat = AudioFormat.NOT_SET;
        activeOutputFormat = AudioFormat.NOT_SET;
        directBuffer = EMPTY_BUFFER;
        shortBuffer = directBuffer.asShortBuffer();
        outputBuffer = EMPTY_BUFFER;
        outputSampleRate = Format.NO_VALUE;
        configChanged = false;
        stream = null;
        inputBytes = 0;
        outputBytes = 0;
        endOfStreamQueued = false;
    }
}
