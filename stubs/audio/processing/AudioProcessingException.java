// Stand-in for the engine's audio.processing.AudioProcessingException (media3
// UnhandledAudioFormatException): thrown by configure for an input format it cannot handle.
package audio.processing;

public final class AudioProcessingException extends Exception {

    public AudioProcessingException(AudioFormat inputAudioFormat) {
        super("Unhandled input format: " + inputAudioFormat);
    }
}
