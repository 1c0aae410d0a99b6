/*
 * Forwards begin and end of named sections to android.os.Trace; calls must pair.
 */
package app.trace;

import android.os.Trace;

final class TraceUtil {

  public static void beginSection(String sectionName) {
    Trace.beginSection(sectionName);
  }

  public static void endSection() {
    Trace.endSection();
  }
}
