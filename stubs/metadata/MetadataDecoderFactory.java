// Stand-in for the engine's metadata.MetadataDecoderFactory: DEFAULT decodes emsg with
// app.emsg.EmsgMetadataDecoder and ID3, SCTE-35, ICY and DVB AIT with media3's decoders.
package metadata;

import androidx.media3.common.Format;
import androidx.media3.extractor.metadata.MetadataDecoder;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTableDecoder;
import androidx.media3.extractor.metadata.icy.IcyDecoder;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.metadata.scte35.SpliceInfoDecoder;

import java.util.Arrays;

import app.emsg.EmsgMetadataDecoder;

public interface MetadataDecoderFactory {

    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);

    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            return Arrays.asList("application/x-emsg", "application/id3", "application/x-scte35",
                    "application/x-icy", "application/vnd.dvb.ait").contains(format.sampleMimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            String mimeType = format.sampleMimeType;
            if ("application/x-emsg".equals(mimeType)) {
                return new EmsgMetadataDecoder();
            } else if ("application/id3".equals(mimeType)) {
                return new Id3Decoder();
            } else if ("application/x-scte35".equals(mimeType)) {
                return new SpliceInfoDecoder();
            } else if ("application/x-icy".equals(mimeType)) {
                return new IcyDecoder();
            } else if ("application/vnd.dvb.ait".equals(mimeType)) {
                return new AppInfoTableDecoder();
            }
            throw new IllegalArgumentException("Attempted to create decoder for unsupported MIME type: " + mimeType);
        }
    };
}
