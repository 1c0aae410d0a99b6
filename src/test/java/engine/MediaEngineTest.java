/*
 * Calls the media playback pieces one at a time: the metadata renderer, emsg encoding and
 * decoding, the camera motion renderer, the tempo and pitch audio processor, the chunk loaders and
 * the cache metadata helpers. Two nested classes supply input. Samples acts as a SampleStream that
 * yields a format, then timed samples, then end of stream. Bytes acts as a DataSource over a byte
 * array that can fail once at a chosen offset. Renderers are enabled and then driven by render
 * calls; the first render only reads the format, so each test renders once before it expects
 * output.
 */
package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.util.Clock;
import androidx.media3.datasource.cache.ContentMetadataMutations;
import androidx.media3.datasource.cache.DefaultContentMetadata;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.emsg.EmsgMetadataDecoder;
import app.emsg.EventMessageEncoder;
import app.loader.BufferedChunkLoader;
import app.loader.ChunkExtractor;
import app.loader.SeekingChunkLoader;
import audio.processing.AudioFormat;
import audio.processing.AudioProcessingException;
import audio.processing.TempoPitchProcessor;
import media.metadata.ContentMetadataBundle;
import media.metadata.MediaMetadataUtil;
import media.metadata.MetadataExtractor;
import metadata.MetadataRenderer;
import motion.CameraMotionRenderer;
import motion.MotionListener;
import upstream.DataSource;
import upstream.DataSpec;

/** The media engine pieces, driven through their public calls on the stand-in hosts. */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {

    /**
     * Carries only the emsg MIME type. It feeds the metadata renderer, is a format the camera
     * motion renderer refuses and is the chunk loaders' track format.
     */
    private static final Format EMSG = new Format.Builder().setSampleMimeType("application/x-emsg").build();

    @Test
    public void metadataRendererSendsEmsgWhenDueAndUnwrapsId3() {
        EventMessageEncoder encoder = new EventMessageEncoder();
        byte[] id3 = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 13, 'T', 'I', 'T', '2', 0, 0, 0, 3, 0, 0, 3, 'H', 'i'};
        // Two samples, at 100 ms and 600 ms: a plain event message, and one under the ID3 scheme
        // whose payload is expected to come out as ID3 frames.
        Samples stream = new Samples(EMSG, new long[] {100_000, 600_000}, new byte[][] {
                encoder.encode(new EventMessage("urn:a", "1", 5, 7, new byte[] {9})),
                encoder.encode(new EventMessage(EventMessage.ID3_SCHEME_ID_AOM, "", 0, 8, id3))});
        List<Metadata> sent = new ArrayList<>();
        MetadataRenderer renderer = new MetadataRenderer(sent::add, null);
        // The three results differ only in the format: handled emsg, emsg with an unsupported
        // crypto type, and a MIME type the renderer does not take.
        assertEquals(132, renderer.supportsFormat(EMSG));
        assertEquals(130, renderer.supportsFormat(EMSG.buildUpon().setCryptoType(C.CRYPTO_TYPE_UNSUPPORTED).build()));
        assertEquals(128, renderer.supportsFormat(new Format.Builder().setSampleMimeType("text/plain").build()));

        // With this enable call, rendering at 1.2 s sends the 100 ms sample but not the 600 ms
        // one, and rendering at 1.7 s sends the second; this matches sample times offset by 1 s.
        renderer.enable(new Format[] {EMSG}, stream, 1_000_000, false, 0, 1_000_000);
        renderer.render(1_200_000, 0); // reads the format
        // This render decodes the first sample and sends it, because it is already due.
        renderer.render(1_200_000, 0);
        assertEquals(1, sent.size());
        // presentationTimeUs carries the sample's own time, 100 ms, not the render position.
        assertEquals(100_000, sent.get(0).presentationTimeUs);
        assertEquals(new EventMessage("urn:a", "1", 5, 7, new byte[] {9}), sent.get(0).get(0));
        renderer.render(1_700_000, 0);
        assertEquals(2, sent.size());
        // The ID3-scheme message is unwrapped into its ID3 frames instead of being sent as an
        // event message.
        TextInformationFrame title = (TextInformationFrame) sent.get(1).get(0);
        assertEquals("TIT2", title.id);
        assertEquals("Hi", title.values.get(0));
        // Both samples and the end-of-stream flag have been read, so the renderer reports that it
        // has ended.
        assertTrue(renderer.isEnded());

        // Early output through the output looper's handler: nothing is sent until the looper runs.
        sent.clear();
        // The sample sits at 5 s while the render position stays at 0, so anything sent here goes
        // out ahead of its time.
        MetadataRenderer early = new MetadataRenderer(sent::add, Looper.getMainLooper(),
                metadata.MetadataDecoderFactory.DEFAULT, true);
        early.enable(new Format[] {EMSG}, new Samples(EMSG, new long[] {5_000_000},
                new byte[][] {encoder.encode(new EventMessage("urn:b", "", 0, 1, new byte[0]))}), 0, false, 0, 0);
        early.render(0, 0);
        early.render(0, 0);
        assertTrue(sent.isEmpty());
        // Draining the main looper runs the posted send.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals(5_000_000, sent.get(0).presentationTimeUs);
        early.disable();
    }

    @Test
    public void eventMessageRoundTrip() {
        // Uses the SCTE-35 scheme with a duration of 2000 ms and id 42. Equality after decoding
        // shows the encoder and decoder agree on every field, payload included.
        EventMessage message = new EventMessage("urn:scte:scte35:2014:bin", "v", 2_000, 42,
                "payload".getBytes(StandardCharsets.UTF_8));
        byte[] encoded = new EventMessageEncoder().encode(message);
        MetadataInputBuffer buffer = new MetadataInputBuffer();
        // The decoder reads the buffer's data, so the encoded bytes are wrapped as they are, from
        // position 0.
        buffer.data = ByteBuffer.wrap(encoded);
        Metadata decoded = new EmsgMetadataDecoder().decode(buffer);
        assertEquals(message, decoded.get(0));
    }

    @Test
    public void cameraMotionRendererReportsRotationsAheadAndResets() throws Exception {
        Format camm = new Format.Builder().setSampleMimeType("application/x-camera-motion").build();
        assertEquals(132, new CameraMotionRenderer().supportsFormat(camm));
        assertEquals(128, new CameraMotionRenderer().supportsFormat(EMSG));
        // Five samples, at 0, 50, 200, 300 and 400 ms.
        long[] times = {0, 50_000, 200_000, 300_000, 400_000};
        byte[][] samples = new byte[times.length][];
        for (int i = 0; i < times.length; i++) {
            // Each sample is 16 little-endian bytes: an int 0, then the floats i, -i and 0.5.
            samples[i] = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0).putFloat(i).putFloat(-i).putFloat(0.5f).array();
        }
        List<Long> motionTimes = new ArrayList<>();
        List<float[]> rotations = new ArrayList<>();
        // A one-element array so the anonymous listener can count resets.
        int[] resets = new int[1];
        CameraMotionRenderer renderer = new CameraMotionRenderer();
        renderer.init(0, PlayerId.UNSET, Clock.DEFAULT);
        // The listener is handed over through handleMessage; every motion and reset count checked
        // below reaches the test only through it.
        renderer.handleMessage(8, new MotionListener() {
            @Override
            public void onMotion(long timestampUs, float[] rotation) {
                motionTimes.add(timestampUs);
                rotations.add(rotation);
            }

            @Override
            public void onReset() {
                resets[0]++;
            }
        });
        // The render calls below line up with sample times less 1 s: rendering at 1 s reaches the
        // 0 ms sample.
        renderer.enable(RendererConfiguration.DEFAULT, new Format[] {camm}, new Samples(camm, times, samples),
                1_000_000, false, true, 1_000_000, 1_000_000, new MediaSource.MediaPeriodId(new Object()));
        // Enabling already reports one reset.
        assertEquals(1, resets[0]);
        renderer.render(1_000_000, 0); // reads the format
        renderer.render(1_000_000, 0);
        // Reads up to 100 ms ahead: the sample at 200 ms is the first one past that and is still sent.
        assertEquals(List.of(0L, 50_000L, 200_000L), motionTimes);
        // The third motion event carries sample 2's rotation, 2, -2 and 0.5.
        assertArrayEquals(new float[] {2, -2, 0.5f}, rotations.get(2), 0);
        // After a seek, a sample before the reset position is read but not sent.
        renderer.resetPosition(1_350_000);
        // The seek itself reports a reset.
        assertEquals(2, resets[0]);
        renderer.render(1_350_000, 0);
        assertEquals(List.of(0L, 50_000L, 200_000L, 400_000L), motionTimes);
        renderer.disable();
        // Disabling reports the third reset.
        assertEquals(3, resets[0]);
    }

    @Test
    public void tempoPitchProcessorChangesSpeedKeepingPitchLength() throws Exception {
        // One second of stereo frames at 44.1 kHz.
        int frames = 44_100;
        // Doubling the speed halves the number of output frames, within a tolerance of frames/50,
        // which is 882 frames.
        assertEquals(frames / 2, process(2f, 1f, frames), frames / 50);
        // A pitch change alone leaves the length.
        assertEquals(frames, process(1f, 1.5f, frames), frames / 50);

        TempoPitchProcessor processor = new TempoPitchProcessor();
        processor.setSpeed(2f);
        // One channel. The third argument is the value changed to 4 below, which configure
        // rejects.
        processor.configure(new AudioFormat(44_100, 1, 2));
        processor.flush();
        // 44 100 mono samples, one second of input.
        processor.queueInput(pcm(frames));
        processor.queueEndOfStream();
        // Output is drained until the processor ends; the buffers are thrown away because only the
        // timing is checked.
        while (!processor.isEnded()) {
            processor.getOutput();
        }
        // One second played out covers two seconds of media.
        assertEquals(2_000_000, processor.getMediaDuration(1_000_000), 40_000);
        try {
            // With the third argument changed from 2 to 4, configure must throw
            // AudioProcessingException.
            processor.configure(new AudioFormat(44_100, 1, 4));
            fail();
        } catch (AudioProcessingException expected) {
        }
    }

    /**
     * Feeds one second of stereo audio through a processor at the given speed and pitch and drains
     * it. Returns the output length in stereo frames: the byte count divided by 4, that is two
     * channels of two-byte samples, matching the shorts that pcm writes.
     */
    private static int process(float speed, float pitch, int frames) throws AudioProcessingException {
        TempoPitchProcessor processor = new TempoPitchProcessor();
        processor.setSpeed(speed);
        processor.setPitch(pitch);
        processor.configure(new AudioFormat(44_100, 2, 2));
        processor.flush();
        // Expected to be active for every speed and pitch tried here, including speed 1 with only
        // the pitch changed.
        assertTrue(processor.isActive());
        // frames * 2 samples, because each stereo frame holds two.
        processor.queueInput(pcm(frames * 2));
        processor.queueEndOfStream();
        int bytes = 0;
        while (!processor.isEnded()) {
            bytes += processor.getOutput().remaining();
        }
        return bytes / 4;
    }

    /**
     * Writes a 440 Hz sine at amplitude 8000, sampled at 44.1 kHz, into a direct buffer in native
     * byte order. The count is in shorts, so stereo callers pass twice the frame count. flip sets
     * the limit to the written bytes and the position to 0, so the processor reads from the start.
     */
    private static ByteBuffer pcm(int samples) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44_100)));
        }
        buffer.flip();
        return buffer;
    }

    @Test
    public void chunkLoadersLoadWholeChunkResumeAndCancel() throws IOException {
        // 40 000 bytes cycling through the byte values, so any misplaced or repeated byte breaks
        // the array comparisons.
        byte[] data = new byte[40_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        DataSpec spec = new DataSpec(Uri.parse("http://127.0.0.1/c"), 0, null);
        List<byte[]> loaded = new ArrayList<>();
        // -1 means this source never fails.
        Bytes source = new Bytes(data, -1);
        BufferedChunkLoader whole = new BufferedChunkLoader(source, spec, 1, EMSG, 0, null, null) {
            @Override
            protected void onDataLoaded(byte[] chunk, int length) {
                // The loader passes its buffer and the valid length, so the copy keeps only the
                // bytes that were loaded.
                loaded.add(java.util.Arrays.copyOf(chunk, length));
            }
        };
        whole.load();
        // A single load delivers all 40 000 bytes in one call.
        assertArrayEquals(data, loaded.get(0));
        // The source is closed after the load.
        assertTrue(source.closed);
        // After cancelLoad, a further load delivers nothing.
        whole.cancelLoad();
        whole.load();
        assertEquals(1, loaded.size());

        // The init chunk fails once at 10 000 bytes; the next load resumes there and inits once.
        ByteArrayOutputStream extracted = new ByteArrayOutputStream();
        int[] inits = new int[1];
        // A one-element array so that the extractor's read can cancel a loader created after the
        // extractor.
        SeekingChunkLoader[] loader = new SeekingChunkLoader[1];
        ChunkExtractor extractor = new ChunkExtractor() {
            @Override
            public void init(TrackOutputProvider provider, long startTimeUs, long endTimeUs) {
                inits[0]++;
            }

            @Override
            public boolean read(ExtractorInput input) throws IOException {
                // Reads at most 3000 bytes per call, so reads advance in 3000-byte steps except
                // where the source cuts one short.
                byte[] bytes = new byte[3000];
                int read = input.read(bytes, 0, bytes.length);
                if (read > 0) {
                    extracted.write(bytes, 0, read);
                }
                // Cancels from inside read once 25 000 bytes are extracted; the loader then stops
                // calling read.
                if (extracted.size() >= 25_000) {
                    loader[0].cancelLoad();
                }
                // Returning true asks for more reads; end of input stops them.
                return read != C.RESULT_END_OF_INPUT;
            }
        };
        // This source fails once, at byte 10 000.
        loader[0] = new SeekingChunkLoader(new Bytes(data, 10_000), spec, EMSG, 0, null, extractor);
        try {
            loader[0].load();
            fail();
        } catch (IOException expected) {
        }
        // Exactly 10 000 bytes arrive before the failure because Bytes shortens the read that
        // would cross that offset: three reads of 3000 bytes, then one of 1000.
        assertEquals(10_000, extracted.size());
        // The source's failure has now fired and reset, so this load runs until the extractor
        // cancels it.
        loader[0].load();
        assertEquals(1, inits[0]);
        // Canceled once 25 000 bytes were read.
        assertArrayEquals(java.util.Arrays.copyOf(data, 25_000), extracted.toByteArray());
    }

    @Test
    public void mediaMetadataReadsCacheMetadataAndKeys() {
        // Records a redirect and a content length as mutations, then applies them to empty
        // metadata to build the bundle.
        ContentMetadataMutations mutations = new ContentMetadataMutations();
        ContentMetadataMutations.setRedirectedUri(mutations, Uri.parse("http://127.0.0.1/moved"));
        ContentMetadataMutations.setContentLength(mutations, 1234);
        ContentMetadataBundle bundle =
                new ContentMetadataBundle(DefaultContentMetadata.EMPTY.copyWithMutationsApplied(mutations));
        assertEquals(Uri.parse("http://127.0.0.1/moved"), MediaMetadataUtil.getRedirectUri(bundle));
        assertEquals(1234, MediaMetadataUtil.getContentLength(bundle));
        ContentMetadataBundle empty = new ContentMetadataBundle(DefaultContentMetadata.EMPTY);
        assertNull(MediaMetadataUtil.getRedirectUri(empty));
        // Without a redirect the result is null, and without a length it is -1.
        assertEquals(-1, MediaMetadataUtil.getContentLength(empty));

        Uri uri = Uri.parse("http://127.0.0.1/v.mp4");
        // The default extractor returns the DataSpec's key when one is set, and the URI's text
        // when the key is null.
        assertEquals("custom", MetadataExtractor.DEFAULT_EXTRACTOR.extract(new DataSpec(uri, 0, "custom")));
        assertEquals("http://127.0.0.1/v.mp4", MetadataExtractor.DEFAULT_EXTRACTOR.extract(new DataSpec(uri, 0, null)));
    }

    /** A sample stream host: the format, then the samples, then the end of the stream. */
    private static final class Samples implements SampleStream {
        private final Format format;
        private final long[] times;
        private final byte[][] samples;
        /**
         * Index of the next sample. -1 means the format has not been sent yet, so the first read
         * always returns the format.
         */
        private int next = -1;

        Samples(Format format, long[] times, byte[][] samples) {
            this.format = format;
            this.times = times;
            this.samples = samples;
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            if (next < 0) {
                formatHolder.format = format;
                next = 0;
                return C.RESULT_FORMAT_READ;
            }
            // After the last sample every read returns end of stream, so repeated reads stay at
            // the end.
            if (next == times.length) {
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
                return C.RESULT_BUFFER_READ;
            }
            buffer.timeUs = times[next];
            // Makes room for the sample before writing it into the buffer's data.
            buffer.ensureSpaceForWrite(samples[next].length);
            buffer.data.put(samples[next++]);
            return C.RESULT_BUFFER_READ;
        }

        @Override
        public boolean isReady() {
            // Always ready, so a renderer never has to wait for data.
            return true;
        }

        @Override
        public void maybeThrowError() {
        }

        @Override
        public int skipData(long positionUs) {
            // Skips nothing.
            return 0;
        }
    }

    /** A data source host over a byte array that fails once at failAt (-1: never). */
    private static final class Bytes implements DataSource {
        private final byte[] data;
        /**
         * Offset of the single failure; set to -1 once it has fired.
         */
        private int failAt;
        /**
         * Read position, set by open from the DataSpec position.
         */
        private int position;
        /**
         * Set by close and cleared by open, so a test can tell whether the latest opening was
         * closed.
         */
        boolean closed;

        Bytes(byte[] data, int failAt) {
            this.data = data;
            this.failAt = failAt;
        }

        @Override
        public long open(DataSpec dataSpec) {
            // Starts at the DataSpec's position, which is how a resumed load continues from where
            // it stopped.
            position = (int) dataSpec.position;
            closed = false;
            // Returns the number of bytes remaining from the start position.
            return data.length - position;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // The failure happens on the first read at failAt, and only once; the next read at the
            // same position returns data.
            if (position == failAt) {
                failAt = -1;
                throw new IOException("connection lost");
            }
            if (position == data.length) {
                return C.RESULT_END_OF_INPUT;
            }
            int count = Math.min(length, data.length - position);
            // Clips a read so it ends exactly at failAt, making the failure fall on a read
            // boundary: with 3000-byte reads and failAt at 10 000, the fourth read returns 1000
            // bytes.
            if (failAt > position) {
                count = Math.min(count, failAt - position);
            }
            System.arraycopy(data, position, buffer, offset, count);
            position += count;
            return count;
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
