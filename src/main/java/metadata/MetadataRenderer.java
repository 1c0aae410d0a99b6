package metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.extractor.metadata.MetadataDecoder;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.dataflow.qual.SideEffectFree;

import renderer.BaseRenderer;

/**
 * Decodes metadata samples, flattens wrapped entries, and sends each item when its presentation
 * time is reached, or at once if outputImmediately is set. Handler messages posted by this class
 * come back to handleMessage.
 */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback {
    private final MetadataOutput output;
    private final Handler outputHandler;
    private final MetadataDecoderFactory decoderFactory;
    private final boolean outputImmediately;
    private final MetadataInputBuffer inputBuffer;
    private MetadataDecoder decoder;
    private boolean inputEnded;
    private boolean outputEnded;
    private long subsampleOffsetUs;

    /**
     * One-slot queue: readInput reads nothing more until this item is sent, so items go out in
     * stream order.
     */
    private Metadata pendingMetadata;

    /**
     * The offset added to all sample timestamps read by this renderer, to account for any offset
     * timestamps in the current stream.
     */
    private long streamOffsetUs;


    /**
     * @param output The output.
     * @param outputLooper The looper associated with the thread on which the output should be called.
     *     Null may be passed if the output should be called directly on
     *     the player's internal rendering thread.
     */
    public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
        this(output, outputLooper, MetadataDecoderFactory.DEFAULT);
    }

    /**
     * @param output The output.
     * @param outputLooper The looper associated with the thread on which the output should be called.
     *     Null may be passed if the output should be called directly on
     *     the player's internal rendering thread.
     * @param decoderFactory A decoder factory for creating {@link MetadataDecoder} objects.
     */
    public MetadataRenderer(
            MetadataOutput output, Looper outputLooper, MetadataDecoderFactory decoderFactory) {
        this(output, outputLooper, decoderFactory, false);
    }

    /**
     * @param output The output.
     * @param outputLooper The looper associated with the thread on which the output should be called.
     *     Null may be passed if the output should be called directly on
     *     the player's internal rendering thread.
     * @param decoderFactory A decoder factory for creating {@link MetadataDecoder} objects.
     * @param outputMetadataEarly Determines whether output is delayed. If {@code false}, metadata
     *     objects are emitted only when their presentation time is reached. If {@code true}, metadata
     *     objects are emitted as soon as possible (i.e. in the next iteration of the player's rendering
     *     loop).
     */
    public MetadataRenderer(
            MetadataOutput output,
            Looper outputLooper,
            MetadataDecoderFactory decoderFactory,
            boolean outputMetadataEarly) {
        super(C.TRACK_TYPE_METADATA);
        this.output = Assertions.checkNotNull(output);
        // With no looper there is no handler, and sendMetadata calls the output directly on the
        // rendering thread.
        this.outputHandler =
                outputLooper == null ? null : Util.createHandler(outputLooper, /* callback= */ this);
        this.decoderFactory = Assertions.checkNotNull(decoderFactory);
        this.outputImmediately = outputMetadataEarly;
        inputBuffer = new MetadataInputBuffer();
        streamOffsetUs = C.TIME_UNSET;
    }

    private boolean tryOutputMetadata(long positionUs) {
        boolean didOutput = false;
        // Both sides are stream-relative. With offset 1_000_000 and positionUs 1_500_000, the
        // relative position is 500_000, so an item at 400_000 is sent.
        if (pendingMetadata != null && (outputImmediately || pendingMetadata.presentationTimeUs <= toRelativeTime(positionUs))) {
            sendMetadata(pendingMetadata);
            pendingMetadata = null;
            didOutput = true;
        }
        // Ends only after end of input and once the last pending item is sent, so isEnded never
        // cuts off a queued item.
        if (inputEnded && pendingMetadata == null) {
            outputEnded = true;
        }
        return didOutput;
    }

    @SideEffectFree
    private long toRelativeTime(long timeUs) {
        // Both values must be set; calling this before onStreamChanged or after onDisabled throws.
        Assertions.checkArgument(timeUs != C.TIME_UNSET);
        Assertions.checkArgument(streamOffsetUs != C.TIME_UNSET);
        return timeUs - streamOffsetUs;
    }


    private void readInput() {
        // While an item is pending, no new buffer is read, so a second item can never overwrite
        // the first.
        if (!inputEnded && pendingMetadata == null) {
            inputBuffer.clear();
            FormatHolder formatHolder = getFormatHolder();
            int result =
                    readSource(formatHolder, inputBuffer, 0);
            if (result == C.RESULT_BUFFER_READ) {
                if (inputBuffer.isEndOfStream()) {
                    inputEnded = true;
                } else {
                    // Applies the subsample offset from the most recent format read to this buffer
                    // before decoding.
                    inputBuffer.subsampleOffsetUs = subsampleOffsetUs;
                    inputBuffer.flip();
                    Metadata metadata = Util.castNonNull(decoder).decode(inputBuffer);
                    if (metadata != null) {
                        // Sized for the outer entry count; unwrapping nested metadata may add
                        // more.
                        List<Metadata.Entry> entries = new ArrayList<>(metadata.length());
                        appendEntries(metadata, entries);
                        // If every entry unwraps to nothing, no item is queued, and this render
                        // pass stops reading until the next call.
                        if (!entries.isEmpty()) {
                            pendingMetadata =
                                    new Metadata(toRelativeTime(inputBuffer.timeUs), entries);
                        }
                    }
                }
            } else if (result == C.RESULT_FORMAT_READ) {
                // A format read changes the offset used for all later buffers.
                subsampleOffsetUs = Assertions.checkNotNull(formatHolder.format).subsampleOffsetUs;
            }
        }
    }

    private void dispatchMetadata(Metadata metadata) {
        output.onMetadata(metadata);
    }


    private void sendMetadata(Metadata metadata) {
        if (outputHandler != null) {
            // Message what 0 must match the only case in handleMessage.
            outputHandler.obtainMessage(0, metadata).sendToTarget();
        } else {
            dispatchMetadata(metadata);
        }
    }

    /**
     * Recursively flattens entries. One whose wrapped format the factory supports is replaced by
     * its decoded inner entries, or dropped if that decodes to null; any other entry is kept as
     * is. Reuses inputBuffer, overwriting the outer sample. A supported wrapped format requires
     * non-null wrapped bytes, or checkNotNull throws.
     */
    private void appendEntries(Metadata metadata, List<Metadata.Entry> decodedEntries) {
        for (int i = 0; i < metadata.length(); i++) {
            Format format = metadata.get(i).getWrappedMetadataFormat();
            if (format != null && decoderFactory.supportsFormat(format)) {
                MetadataDecoder metadataDecoder = decoderFactory.createDecoder(format);
                byte[] wrappedMetadataBytes =
                        Assertions.checkNotNull(metadata.get(i).getWrappedMetadataBytes());
                inputBuffer.clear();
                // Grows the buffer to fit the whole payload before the put.
                inputBuffer.ensureSpaceForWrite(wrappedMetadataBytes.length);
                Util.castNonNull(inputBuffer.data).put(wrappedMetadataBytes);
                inputBuffer.flip();
                Metadata innerMetadata = metadataDecoder.decode(inputBuffer);
                if (innerMetadata != null) {
                    appendEntries(innerMetadata, decodedEntries);
                }
            } else {
                decodedEntries.add(metadata.get(i));
            }
        }
    }

    @Override
    public boolean isReady() {
        // Don't block playback.
        return true;
    }

    @Override
    public boolean isEnded() {
        return outputEnded;
    }

    @Override
    public int supportsFormat(Format format) {
        if (decoderFactory.supportsFormat(format)) {
            // A non-zero cryptoType means encrypted; a supported format is then reported as
            // unsupported DRM.
            return RendererCapabilities.create(format.cryptoType == C.CRYPTO_TYPE_NONE ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_DRM);
        } else {
            return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
        }
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
        // A fresh decoder per stream, built from its first format.
        decoder = decoderFactory.createDecoder(formats[0]);
        if (pendingMetadata != null) {

            // Rebases the pending item from the old offset to the new one so its absolute time is
            // kept: old offset 1_000, new 5_000, time 300 gives -3_700, still absolute 1_300.
            pendingMetadata =
                    pendingMetadata.copyWithPresentationTimeUs(

                            pendingMetadata.presentationTimeUs + streamOffsetUs - offsetUs);
        }
        // Must follow the rebase, which reads the old offset.
        streamOffsetUs = offsetUs;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) {
        // After a seek the pending item is stale, and the end flags are cleared so the stream is
        // read again.
        pendingMetadata = null;
        inputEnded = false;
        outputEnded = false;
    }

    @Override
    public String getName() {
        return "MetadataRenderer";
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                dispatchMetadata((Metadata) msg.obj);
                return true;
            default:
                // Only what 0 is ever posted, so any other message is a programming error.
                throw new IllegalStateException();
        }
    }

    @Override
    protected void onDisabled() {
        pendingMetadata = null;
        decoder = null;
        // Back to unset, so a stale offset cannot be used before the next onStreamChanged.
        streamOffsetUs = C.TIME_UNSET;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Each pass sends at most one item, so looping until a pass sends nothing drains every
        // item already due in one render call.
        boolean outputMetadata = true;
        while (outputMetadata) {
            readInput();
            outputMetadata = tryOutputMetadata(positionUs);

        }
    }

}
