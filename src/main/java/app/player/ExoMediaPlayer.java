/*
 * Adapts a Media3 ExoPlayer to the ijk IMediaPlayer contract. Setters store the surface, looping,
 * prebuffer and data source, and prepareAsync builds the player from them with its own track
 * selector and load control. The player reports back through the Player.Listener callbacks, which
 * updatePlaybackState turns into ijk prepared, buffering, completion and video size notifications,
 * while onCues joins subtitle text into timed text. Track ids handed out by getTrackInfo are
 * positions in a flat list that is rebuilt on every call, and selectTrack and deselectTrack map
 * them back to renderer, group and track indices.
 */
package app.player;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.exoplayer.util.EventLogger;

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import androidx.media3.common.text.CueGroup;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.StreamSettings;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.ExoTrackInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class ExoMediaPlayer extends AbstractMediaPlayer implements Player.Listener {

  /**
   * Locates one track in the selector's mapped info by renderer, group and track position, with
   * its Media3 and ijk types; entries sit in trackEntries in the same order as the ITrackInfo
   * array returned alongside them.
   */
  private static final class TrackEntry {
    final int rendererIndex;
    final int groupIndex;
    final int trackIndex;
    final int rendererType;
    final int ijkTrackType;

    TrackEntry(int rendererIndex, int groupIndex, int trackIndex, int rendererType, int ijkTrackType) {
      this.rendererIndex = rendererIndex;
      this.groupIndex = groupIndex;
      this.trackIndex = trackIndex;
      this.rendererType = rendererType;
      this.ijkTrackType = ijkTrackType;
    }
  }

  /**
   * Gives 0 for any other renderer type, though collectTrackInfo only passes video, audio and text
   * renderers here.
   */
  private static int toTrackType(int rendererType) {
    switch (rendererType) {
      case C.TRACK_TYPE_VIDEO:
        return ITrackInfo.MEDIA_TRACK_TYPE_VIDEO;
      case C.TRACK_TYPE_AUDIO:
        return ITrackInfo.MEDIA_TRACK_TYPE_AUDIO;
      case C.TRACK_TYPE_TEXT:
        return ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE;
      default:
        return 0;
    }
  }

  /**
   * Prefers the trimmed language tag, then the trimmed label, else "und"; a language of only
   * spaces yields an empty string, because length is checked before trimming.
   */
  private static String trackLanguage(Format format) {
    if (format == null) {
      return "und";
    }
    if (format.language != null && format.language.length() > 0) {
      return format.language.trim();
    }
    if (format.label != null && format.label.length() > 0) {
      return format.label.trim();
    }
    return "und";
  }

  private DefaultRenderersFactory renderersFactory;

  private DefaultTrackSelector trackSelector;

  /**
   * Together with playerState, holds the last pair seen by updatePlaybackState so that repeated
   * callbacks with the same pair are skipped.
   */
  private boolean playWhenReady;
  private int playerState;
  /**
   * Gates the single onPrepared per prepare; reset sets it back to true.
   */
  private boolean waitingForPrepared = true;
  /**
   * Set on a buffering start and cleared once the matching buffering end has been reported.
   */
  private boolean rebuffering = false;

  private Context appContext;
  private ExoPlayer player;
  private Runnable bufferingPoller;
  private EventLogger playerListener;
  private MediaSourceFactory mediaSourceFactory;
  /**
   * Refilled in place by setDataSource with headers rather than replaced, so the map passed to
   * MediaSourceFactory in the constructor stays the one that changes.
   */
  private Map<String, String> headers = new HashMap<>();
  private File sourceFile;
  private String dataSourceUrl;
  private MediaSource dataSourceHandle;
  private Surface surface;
  private int videoWidth;
  private int videoHeight;
  private boolean looping = false;
  private boolean cacheEnabled = false;
  private boolean preferCache = false;
  private int audioSessionId = 0;
  /**
   * Read only by prepareAsync, so a change after prepare does not affect the running player.
   */
  private int prebufferSec = StreamSettings.DEFAULT_PREBUFFER_SEC;
  public Handler handler;
  /**
   * Rebuilt by collectTrackInfo; a track id is an index into this list.
   */
  private final ArrayList<TrackEntry> trackEntries = new ArrayList<>();

  public ExoMediaPlayer(Context context) {
    appContext = context.getApplicationContext();
    playerState = Player.STATE_IDLE;
    mediaSourceFactory = MediaSourceFactory.getInstance(context, headers);
    // A Handler built with no arguments uses the constructing thread's Looper, so buffering polls
    // and their updates run on that thread.
    handler = new Handler();
  }

  /**
   * Walks renderers in order, skipping any that are not audio, video or text, and within each one
   * every group and track, so ids are flattened positions. Example: renderer 0 video with one
   * group of three tracks and renderer 1 audio with two one-track groups give ids 0 to 2 for
   * video, 3 and 4 for audio. Before prepare, or before a mapping exists, the list is cleared and
   * an empty array returned.
   */
  private ITrackInfo[] collectTrackInfo() {
    trackEntries.clear();
    if (player == null || trackSelector == null) {
      return new ITrackInfo[0];
    }
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return new ITrackInfo[0];
    }
    ArrayList<ITrackInfo> tracks = new ArrayList<>();
    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
      int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
      if (rendererType != C.TRACK_TYPE_AUDIO && rendererType != C.TRACK_TYPE_VIDEO
          && rendererType != C.TRACK_TYPE_TEXT) {
        continue;
      }
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
      if (trackGroups == null) {
        continue;
      }
      for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
        TrackGroup trackGroup = trackGroups.get(groupIndex);
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
          Format format = trackGroup.getFormat(trackIndex);
          int ijkTrackType = toTrackType(rendererType);
          trackEntries.add(new TrackEntry(rendererIndex, groupIndex, trackIndex, rendererType, ijkTrackType));
          tracks.add(new ExoTrackInfo(ijkTrackType, trackLanguage(format)));
        }
      }
    }
    return tracks.toArray(new ITrackInfo[0]);
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    if (player == null) {
      return;
    }
    updatePlaybackState(player.getPlayWhenReady(), playbackState);
  }

  public void deselectTrack(int trackId) {
    if (player == null) {
      return;
    }
    // Rebuilds the entries so the id is matched against the current mapping.
    collectTrackInfo();
    if (trackId < 0 || trackId >= trackEntries.size()) {
      return;
    }
    TrackEntry track = trackEntries.get(trackId);
    // Only text tracks can be deselected; ids of other types are ignored.
    if (track.rendererType != C.TRACK_TYPE_TEXT) {
      return;
    }

    TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
    // Clears every text override, not only this track's, so text selection falls back to the
    // selector's own parameters.
    builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
    player.setTrackSelectionParameters(builder.build());
    // Removes any subtitle currently shown.
    notifyOnTimedText(null);
  }

  @Override
  public int getAudioSessionId() {
    return audioSessionId;
  }

  @Override
  public long getCurrentPosition() {
    if (player == null) {
      return 0;
    }
    return player.getCurrentPosition();
  }

  @Override
  public String getDataSource() {
    return this.dataSourceUrl;
  }

  @Override
  public long getDuration() {
    if (player == null) {
      return 0L;
    }
    return player.getDuration();
  }

  @Override
  public MediaInfo getMediaInfo() {
    return null;
  }

  @Override
  public ITrackInfo[] getTrackInfo() {
    ITrackInfo[] trackInfo = collectTrackInfo();
    return trackInfo != null ? trackInfo : new ITrackInfo[0];
  }

  @Override
  public int getVideoHeight() {
    return this.videoHeight;
  }

  @Override
  public int getVideoSarDen() {
    return 1;
  }

  @Override
  public int getVideoSarNum() {
    return 1;
  }

  @Override
  public int getVideoWidth() {
    return this.videoWidth;
  }

  @Override
  public boolean isLooping() {
    return looping;
  }

  @Override
  public boolean isPlayable() {
    return true;
  }

  @Override
  public boolean isPlaying() {
    if (player == null) {
      return false;
    }
    int state = player.getPlaybackState();
    // Buffering counts as playing as long as playWhenReady is set; idle and ended never do.
    boolean stateIsPlaying = (state == Player.STATE_BUFFERING || state == Player.STATE_READY);
    return stateIsPlaying && player.getPlayWhenReady();
  }

  /**
   * Unlike deselectTrack, accepts a track of any of the three types.
   */
  public void selectTrack(int trackId) {
    if (player == null) {
      return;
    }
    collectTrackInfo();
    if (trackId < 0 || trackId >= trackEntries.size()) {
      return;
    }
    TrackEntry track = trackEntries.get(trackId);
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return;
    }
    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(track.rendererIndex);
    if (track.groupIndex >= trackGroups.length) {
      return;
    }
    TrackGroup trackGroup = trackGroups.get(track.groupIndex);
    TrackSelectionOverride selectionOverride =
        new TrackSelectionOverride(trackGroup, track.trackIndex);

    TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
    // setOverrideForType replaces any existing override for the same track type, so at most one
    // forced track per type remains.
    builder.setOverrideForType(selectionOverride);
    player.setTrackSelectionParameters(builder.build());
  }

  public long getBufferedPosition() {
    if (player == null) {
      return 0;
    }
    return player.getBufferedPosition();
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    if (player == null) {
      return;
    }
    // Pairs the new flag with the player's current state so updatePlaybackState sees the full
    // combination.
    updatePlaybackState(playWhenReady, player.getPlaybackState());
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    // Only seek-caused discontinuities report seek complete; automatic transitions such as a loop
    // wrapping around do not.
    if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
      notifyOnSeekComplete();
    }
  }

  @Override
  public void pause() {
    if (player == null) {
      return;
    }
    player.setPlayWhenReady(false);
  }

  /**
   * Throws while a player exists; reset() or release() clears it so prepare can run again. Call
   * setPrebufferSec and setDataSource first, since their values are read here.
   */
  @Override
  public void prepareAsync() {
    if (player != null) {
      throw new IllegalStateException("can't prepare a prepared player");
    }
    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
    trackSelector = new DefaultTrackSelector(appContext, trackSelectionFactory);
    trackSelector.setParameters(new DefaultTrackSelector.Parameters.Builder(appContext).build());
    playerListener = new EventLogger(trackSelector);
    // With the static flag set, extension decoders are tried before the platform ones; otherwise
    // they are enabled but placed after them.
    int rendererMode = IjkVideoView.preferExtensionRenderers
        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
    renderersFactory = new DefaultRenderersFactory(appContext);
    renderersFactory.setExtensionRendererMode(rendererMode);
    // Lets a decoder that fails to initialise fall back to the next available one.
    renderersFactory.setEnableDecoderFallback(true);

    // The four values go to setBufferDurationsMs in order: minimum buffer, maximum buffer, buffer
    // for playback, and buffer for playback after a rebuffer.
    int[] bufferMs = StreamSettings.buildBufferDurationsMs(prebufferSec);
    DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
        .setBufferDurationsMs(bufferMs[0], bufferMs[1], bufferMs[2], bufferMs[3]).build();
    ExoPlayer.Builder builder = new ExoPlayer.Builder(appContext, renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl);
    player = builder.build();
    // From here on this object's callbacks drive every playback notification.
    player.addListener(this);
    player.addAnalyticsListener(playerListener);
    // Applies a surface that was set before the player existed.
    if (surface != null) {
      player.setVideoSurface(surface);
    }
    // Uses the MediaSource built by setDataSource, so that must have been called first.
    player.prepare(dataSourceHandle);
    // Playback starts paused; start() sets playWhenReady to begin.
    player.setPlayWhenReady(false);
    // The poller is created once and kept across resets.
    if (bufferingPoller == null) {
      bufferingPoller = new BufferingPoller();
    }
  }

  @Override
  public void release() {
    // Only acts while a player exists.
    if (player != null) {
      reset();
      playerListener = null;
    }
  }

  @Override
  public void reset() {
    if (player != null) {
      player.release();
      player.removeListener(this);
      player.removeAnalyticsListener(playerListener);
      player = null;
    }
    // The next prepareAsync starts from the constructor's state, so it reports onPrepared again.
    this.playerState = Player.STATE_IDLE;
    this.waitingForPrepared = true;
    this.rebuffering = false;
    // The surface must be set again after reset for video to show, and getDataSource returns null
    // until a new source is set.
    surface = null;
    this.dataSourceUrl = null;
    this.videoHeight = this.videoWidth = 0;
  }

  @Override
  public void seekTo(long msec) {
    if (player == null) {
      return;
    }
    player.seekTo(msec);
  }

  @Override
  public void setAudioStreamType(int i) {

  }

  @Override
  public void setDataSource(Context context, Uri uri) {
    // The MediaSource is built right away from the current cache flags, looping and sourceFile, so
    // those must be set before this call.
    this.dataSourceUrl = uri.toString();
    this.dataSourceHandle = mediaSourceFactory.createMediaSource(dataSourceUrl, cacheEnabled, preferCache, looping, sourceFile);
  }

  @Override
  public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
    // Null headers keep the previous set; non-null ones replace it entirely.
    if (headers != null) {
      this.headers.clear();
      this.headers.putAll(headers);
    }
    setDataSource(context, uri);
  }

  @Override
  public void setDataSource(FileDescriptor fd) {
    throw new UnsupportedOperationException("no support");
  }

  @Override
  public void setDataSource(String dataSource) {
    setDataSource(appContext, Uri.parse(dataSource));
  }

  @Override
  public void setDisplay(SurfaceHolder sh) {
    // A null holder clears the surface.
    setSurface(sh == null ? null : sh.getSurface());
  }

  @Override
  public void setKeepInBackground(boolean keepInBackground) {

  }

  @Override
  public void setLogEnabled(boolean enable) {

  }

  @Override
  public void setLooping(boolean looping) {
    // Kept so the next setDataSource passes it to the media source factory; the repeat mode is
    // only changed here when a player exists.
    this.looping = looping;
    if (player == null) {
      return;
    }
    player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {

  }

  @Override
  public void setSurface(Surface surface) {
    this.surface = surface;
    if (player == null) {
      return;
    }
    player.setVideoSurface(surface);
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    if (player == null) {
      return;
    }
    // Channels are averaged into one volume, e.g. 1.0 and 0.5 give 0.75, so balance between them
    // is lost.
    player.setVolume((leftVolume + rightVolume) / 2);
  }

  @Override
  public void setWakeMode(Context context, int mode) {

  }

  @Override
  public void start() {
    if (player == null) {
      return;
    }
    player.setPlayWhenReady(true);
  }

  @Override
  public void stop() {
    if (player == null) {
      return;
    }
    player.release();
  }

  @Override
  public void onCues(CueGroup cues) {
    // A null or empty cue group clears the subtitle.
    if (cues == null || cues.cues.isEmpty()) {
      notifyOnTimedText(null);
      return;
    }
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < cues.cues.size(); index++) {
      CharSequence text = cues.cues.get(index).text;
      // Cues without text are skipped.
      if (text == null || text.length() <= 0) {
        continue;
      }
      // Cues are joined with newlines, e.g. "A", "" and "B" give "A\nB".
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(text);
    }
    // Clears instead of sending blank text when every cue was empty.
    if (builder.length() == 0) {
      notifyOnTimedText(null);
      return;
    }
    // Bounds are a fixed 1x1 rectangle at the origin.
    notifyOnTimedText(new IjkTimedText(new Rect(0, 0, 1, 1), builder.toString()));
  }

  public void setPrebufferSec(int prebufferSec) {
    // Clamped by StreamSettings before storing; takes effect at the next prepareAsync.
    this.prebufferSec = StreamSettings.clampRnvSec(prebufferSec);
  }

  public void setPlaybackParameters(float speed, float pitch) {
    if (player == null) {
      return;
    }
    // Speed and pitch are passed through unchanged.
    PlaybackParameters playbackParameters = new PlaybackParameters(speed, pitch);
    player.setPlaybackParameters(playbackParameters);
  }

  // Playback states: 1 idle, 2 buffering, 3 ready, 4 ended.
  private void updatePlaybackState(boolean playWhenReady, int playbackState) {
    // Skips callbacks that repeat the last recorded pair, so each change is reported once.
    if (this.playWhenReady == playWhenReady && playerState == playbackState) {
      return;
    }
    // A buffering end is reported only after a recorded buffering start, and the video size is
    // read then. Example: after prepare, state 2 reports buffering start and sets rebuffering; the
    // following state 3 reports size and buffering end, then onPrepared below.
    if (rebuffering && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
      Format videoFormat = player.getVideoFormat();
      if (videoFormat != null) {
        videoWidth = videoFormat.width;
        videoHeight = videoFormat.height;
        notifyOnVideoSizeChanged(videoWidth, videoHeight, 1, 1);
      }
      notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_END, player.getBufferedPercentage());
      rebuffering = false;
    }
    // Prepared is reported once per prepare, on the first state 3, after any buffering end.
    if (waitingForPrepared && playbackState == Player.STATE_READY) {
      notifyOnPrepared();
      waitingForPrepared = false;
    }
    // Both ended and idle report completion.
    if (playbackState == Player.STATE_ENDED) {
      notifyOnCompletion();
    } else if (playbackState == Player.STATE_BUFFERING) {
      notifyOnInfo(IMediaPlayer.MEDIA_INFO_BUFFERING_START, player.getBufferedPercentage());
      rebuffering = true;
      if (bufferingPoller == null) {
        bufferingPoller = new BufferingPoller();
      }
      // Each buffering start posts the poller, which then keeps rescheduling itself.
      handler.post(bufferingPoller);
    } else if (playbackState == Player.STATE_IDLE) {
      notifyOnCompletion();
    }

    // Stored last so the next call compares against this pair.
    this.playWhenReady = playWhenReady;
    this.playerState = playbackState;
  }

  @Override
  public void onPlayerError(PlaybackException playbackException) {
    // The player is released before the error is passed on with codes 1 and 1.
    release();
    notifyOnError(1, 1);
  }

  /**
   * On each run reads the buffered percentage and posts an update, then reposts itself every 300
   * ms until the percentage reaches 100; nothing happens once the player is gone.
   */
  private class BufferingPoller implements Runnable {

    @Override
    public void run() {
      if (player != null) {
        final int bufferedPercentage = player.getBufferedPercentage();
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Read on every update, so the preference stored under Constant.mt must equal 1 for
            // buffering updates to reach listeners.
            final int uiMode = PreferenceStore.getInt(appContext, Constant.mt, 0);
            if (uiMode == 1) {
              notifyOnBufferingUpdate(bufferedPercentage);
            }
          }
        });
        if (bufferedPercentage < 100) {
          handler.postDelayed(bufferingPoller, 300);
        } else {
          handler.removeCallbacks(bufferingPoller);
        }
      }
    }
  }
}
