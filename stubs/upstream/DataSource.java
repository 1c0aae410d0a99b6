// Stand-in for the engine's upstream.DataSource: opens a DataSpec and reads its bytes (read returns
// -1 at the end); the host hands one in.
package upstream;

import androidx.media3.common.DataReader;

import java.io.IOException;

public interface DataSource extends DataReader {

    /** Returns the number of bytes that can be read, or -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;
}
