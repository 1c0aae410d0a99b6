/*
 * Receives camera-motion samples and reset notifications from the camera-motion renderer.
 */
package motion;

public interface MotionListener {
   void onMotion(long timestampUs, float[] rotation);

   void onReset();
}
