// Stand-in for the engine's upstream.DataSourceUtil (media3 DataSourceUtil.closeQuietly).
package upstream;

import java.io.IOException;

public final class DataSourceUtil {

    public static void closeQuietly(DataSource dataSource) {
        try {
            if (dataSource != null) {
                dataSource.close();
            }
        } catch (IOException e) {
            // Ignore.
        }
    }
}
