// Stand-in for libVLC's Media (the real one needs the native engine). It keeps the options a player
// acts on (":http-header=", ":start-time=") and reads the container's header with media3's
// extractors (duration, tracks, picture size); it decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.BundledExtractorsAdapter;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final ILibVLC libVLC;
    private final Uri uri;
    private final Map<String, String> headers = new HashMap<>();
    long startTimeMs;
    long durationMs;
    final List<ProbedTrack> tracks = new ArrayList<>();

    public Media(ILibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /**
     * This is a no-op; libVLC's Media adds codec options for it.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /**
     * Only :http-header= and :start-time= are acted on; libVLC's Media hands every option to the
     * engine.
     */
    public void addOption(String option) {
        if (option.startsWith(":http-header=")) {
            String line = option.substring(":http-header=".length());
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        } else if (option.startsWith(":start-time=")) {
            startTimeMs = (long) (Double.parseDouble(option.substring(":start-time=".length())) * 1000);
        }
    }

    /**
     * This is a no-op; libVLC's Media releases its native reference here.
     */
    public void release() {
    }

    /** Blocking: reads until the tracks and the seek map are known. */
    void parse() throws IOException {
        tracks.clear();
        DataSource dataSource = new DefaultDataSource.Factory(libVLC.getAppContext(),
                new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers)).createDataSource();
        BundledExtractorsAdapter extractor = new BundledExtractorsAdapter(new DefaultExtractorsFactory());
        ProbeOutput output = new ProbeOutput();
        PositionHolder positionHolder = new PositionHolder();
        long position = 0;
        int result = Extractor.RESULT_CONTINUE;
        try {
            while (result != Extractor.RESULT_END_OF_INPUT && !output.ready()) {
                long length = dataSource.open(new DataSpec.Builder().setUri(uri).setPosition(position).build());
                extractor.init(dataSource, uri, dataSource.getResponseHeaders(), position,
                        length == C.LENGTH_UNSET ? C.LENGTH_UNSET : position + length, output);
                result = Extractor.RESULT_CONTINUE;
                while (result == Extractor.RESULT_CONTINUE && !output.ready()) {
                    result = extractor.read(positionHolder);
                }
                if (result == Extractor.RESULT_SEEK) {
                    position = positionHolder.position;
                }
                dataSource.close();
            }
        } finally {
            dataSource.close();
            extractor.release();
        }
        if (output.seekMap == null || tracks.isEmpty()) {
            throw new IOException("no playable tracks in " + uri);
        }
        long durationUs = output.seekMap.getDurationUs();
        durationMs = durationUs == C.TIME_UNSET ? 0 : durationUs / 1000;
    }

    /** One elementary stream: its id is its position in the file's track list. */
    static final class ProbedTrack implements TrackOutput {
        final int id;
        final int type;
        Format format;
        private final DiscardingTrackOutput discarding = new DiscardingTrackOutput();

        ProbedTrack(int id, int type) {
            this.id = id;
            this.type = type;
        }

        String name() {
            String language = format != null ? (format.label != null ? format.label : format.language) : null;
            return "Track " + (id + 1) + (language != null ? " - [" + language + "]" : "");
        }

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
            return discarding.sampleData(input, length, allowEndOfInput, sampleDataPart);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            discarding.sampleData(data, length, sampleDataPart);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
        }
    }

    private final class ProbeOutput implements ExtractorOutput {
        boolean tracksEnded;
        SeekMap seekMap;

        boolean ready() {
            return tracksEnded && seekMap != null;
        }

        @Override
        public TrackOutput track(int id, int type) {
            ProbedTrack track = new ProbedTrack(tracks.size(), type);
            tracks.add(track);
            return track;
        }

        @Override
        public void endTracks() {
            tracksEnded = true;
        }

        @Override
        public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }
    }
}
