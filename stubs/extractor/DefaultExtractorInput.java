// Stand-in for the engine's extractor.DefaultExtractorInput: reads from a DataSource through media3's
// DefaultExtractorInput (final), which keeps the position.
package extractor;

import java.io.IOException;

import upstream.DataSource;

public final class DefaultExtractorInput implements ExtractorInput {

    private final androidx.media3.extractor.DefaultExtractorInput input;

    public DefaultExtractorInput(DataSource dataSource, long position, long length) {
        input = new androidx.media3.extractor.DefaultExtractorInput(dataSource, position, length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    @Override
    public long getPosition() {
        return input.getPosition();
    }
}
