/*
 * Media3 renderer that reads camera-motion samples and passes the three floats in each one, with a
 * stream-relative timestamp, to a MotionListener set through a player message. Each render call
 * reads ahead until a sample 100 ms past the playback position has been read. Seeking or disabling
 * resets the read-ahead mark and tells the listener to reset.
 */
package motion;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;

import java.nio.ByteBuffer;

import decoder.SampleBuffer;

import playback.BaseRenderer;

public final class CameraMotionRenderer extends BaseRenderer {
   private MotionListener listener;
   /**
    * Timestamp of the last sample read; Long.MIN_VALUE after a reset so that reading resumes at
    * once.
    */
   private long lastTimestamp;
   private final ParsableByteArray gyroParser = new ParsableByteArray();
   private final SampleBuffer sampleBuffer = new SampleBuffer(SampleBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
   /**
    * Offset subtracted from sample times so the listener receives times relative to the current
    * stream.
    */
   private long startOffset;

   public CameraMotionRenderer() {
      super(C.TRACK_TYPE_CAMERA_MOTION);
   }

   private void resetListener() {
      MotionListener current = this.listener;
      if (current != null) {
         current.onReset();
      }

   }

   // Reads three floats following a 4-byte header from a 16-byte sample.
   private float[] parseVector(ByteBuffer buffer) {
      // Only samples of exactly 16 bytes are accepted: a 4-byte header and three little-endian
      // 32-bit floats.
      if (buffer.remaining() != 16) {
         return null;
      } else {
         this.gyroParser.reset(buffer.array(), buffer.limit());
         // Skips the 4-byte header, counting from the buffer's offset within its backing array.
         this.gyroParser.setPosition(buffer.arrayOffset() + 4);
         float[] result = new float[3];

         for(int i = 0; i < 3; ++i) {
            result[i] = Float.intBitsToFloat(this.gyroParser.readLittleEndianInt());
         }

         return result;
      }
   }

   @Override
   public boolean isReady() {
      // Always ready because samples are passed on as they are read, without waiting for decoding.
      return true;
   }

   @Override
   public boolean isEnded() {
      return this.hasReadStreamToEnd();
   }

   @Override
   public int supportsFormat(Format format) {
      int formatSupport;
      if ("application/x-camera-motion".equals(format.sampleMimeType)) {
         formatSupport = C.FORMAT_HANDLED;
      } else {
         formatSupport = C.FORMAT_UNSUPPORTED_TYPE;
      }

      return RendererCapabilities.create(formatSupport);
   }

   @Override
   protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
      this.startOffset = offsetUs;
   }

   @Override
   protected void onPositionReset(long positionUs, boolean joining) {
      // Resetting to Long.MIN_VALUE lets the next render call read samples for the new position.
      this.lastTimestamp = Long.MIN_VALUE;
      this.resetListener();
   }

   @Override
   public String getName() {
      return "CameraMotionRenderer";
   }

   @Override
   public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
      if (messageType == Renderer.MSG_SET_CAMERA_MOTION_LISTENER) {
         this.listener = (MotionListener)message;
      } else {
         super.handleMessage(messageType, message);
      }

   }

   @Override
   protected void onDisabled() {
      this.resetListener();
   }

   @Override
   public void render(long positionUs, long elapsedRealtimeUs) {
      // Reads until a sample at or beyond position + 100 ms has been read; at positionUs 2,000,000
      // it stops after the first sample with timeUs ≥ 2,100,000, or at end of stream or when no
      // sample is available.
      while(!this.hasReadStreamToEnd() && this.lastTimestamp < 100000L + positionUs) {
         this.sampleBuffer.clear();
         if (this.readSource(this.getFormatHolder(), this.sampleBuffer, 0) != C.RESULT_BUFFER_READ || this.sampleBuffer.isEndOfStream()) {
            break;
         }
         // Decode-only samples still advance the timestamp, so read-ahead progresses without
         // notifying the listener.
         this.lastTimestamp = this.sampleBuffer.timeUs;
         if (this.listener != null && !this.sampleBuffer.isDecodeOnly()) {
            // The flip limits the buffer to the bytes written, so parseVector's 16-byte check
            // measures the sample itself.
            this.sampleBuffer.flip();
            float[] rotation = this.parseVector(Util.castNonNull(this.sampleBuffer.data));
            if (rotation != null) {
               // A sample of the wrong size is skipped silently.
               Util.castNonNull(this.listener).onMotion(this.lastTimestamp - this.startOffset, rotation);
            }
         }
      }

   }
}
