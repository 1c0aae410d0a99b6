// Stand-in for the engine's extractor.ExtractorInput: a readable input that knows its position.
package extractor;

import androidx.media3.common.DataReader;

public interface ExtractorInput extends DataReader {
    long getPosition();
}
