/*
 * Turns a URL, or a local file standing in for it, into a Media3 source: HLS for m3u8 URLs and
 * progressive otherwise, both opening requests through the same data source factory. Each
 * getInstance call gives a new factory bound to the caller's header map.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.dravovo.yunvd.utils.MediaUtils;

import java.io.File;
import java.util.Map;

/**
 * Builds the media sources of one ExoMediaPlayer. The headers are read from the player's own map
 * each time a request is opened, so a refilled map reaches the next source.
 */
public class MediaSourceFactory {
    private final Context context;
    private final Map<String, String> headers;

    private MediaSourceFactory(Context context, Map<String, String> headers) {
        this.context = context.getApplicationContext();
        this.headers = headers;
    }

    public static MediaSourceFactory getInstance(Context context, Map<String, String> headers) {
        return new MediaSourceFactory(context, headers);
    }

    /** Looping is done by the player's repeat mode; no cache is kept. */
    public MediaSource createMediaSource(String url, boolean cacheEnabled, boolean preferCache, boolean looping, File sourceFile) {
        // A local file replaces the URL as the played location, while the URL alone still decides
        // between HLS and progressive below.
        Uri uri = sourceFile != null ? Uri.fromFile(sourceFile) : Uri.parse(url);
        // A new DefaultHttpDataSource per opened request, following redirects between http and
        // https, with the current header entries copied onto it.
        DataSource.Factory httpFactory = () -> {
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .createDataSource();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                dataSource.setRequestProperty(header.getKey(), header.getValue());
            }
            return dataSource;
        };
        // DefaultDataSource opens file and content URIs itself and hands http and https URIs to
        // httpFactory.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        if (MediaUtils.isM3u8Url(url)) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }
}
