// Stand-in for the engine's playback.BaseRenderer: a media3 BaseRenderer that hands the stream change
// on in the older 3-argument form and throws playback.ExoPlaybackException from handleMessage.
package playback;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.MediaSource;

public abstract class BaseRenderer extends androidx.media3.exoplayer.BaseRenderer {

    public BaseRenderer(int trackType) {
        super(trackType);
    }

    @Override
    protected final void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs,
            MediaSource.MediaPeriodId mediaPeriodId) {
        onStreamChanged(formats, startPositionUs, offsetUs);
    }

    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        try {
            super.handleMessage(messageType, message);
        } catch (androidx.media3.exoplayer.ExoPlaybackException e) {
            throw new ExoPlaybackException(e);
        }
    }
}
