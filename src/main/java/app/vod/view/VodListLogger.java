/*
 * Formats list adapter, prefetch, poster-binding, delta, focus and scroll events into one-line
 * messages. Each is sent through log as a debug entry under the single tag "VodListFlash", so they
 * filter together.
 */
package app.vod.view;

import android.util.Log;
import android.widget.AbsListView;

/**
 * 点播列表日志辅助工具
 *
 * 用于统一记录列表适配器、焦点与滚动事件。
 */
public final class VodListLogger {

  public static void logGetView(String tag, int position, boolean inflate, int dataSize) {
    // The thread name shows which thread each getView call ran on.
    VodListLogger.log(tag + " getView pos=" + position + "/" + dataSize
        + " inflate=" + inflate + " thread=" + Thread.currentThread().getName());
  }

  public static void logPrefetchCheck(String tag, int lastVisible, int dataSize, boolean shouldFetch) {
    VodListLogger.log(tag + " prefetch check pos=" + lastVisible + "/" + dataSize
        + " trigger=" + shouldFetch);
  }

  public static void logBindPoster(String tag, int position, String url, boolean resetPlaceholder) {
    // A null URL prints as "null"; a URL longer than 72 characters keeps its first 72 plus "...".
    String safeUrl = url != null ? url : "null";
    if (safeUrl.length() > 72) {
      safeUrl = safeUrl.substring(0, 72) + "...";
    }
    VodListLogger.log("bindPoster " + tag + " pos=" + position
        + " resetPlaceholder=" + resetPlaceholder + " url=" + safeUrl);
  }

  public static void logDelta(String tag, String action, int delta, int total) {
    VodListLogger.log(tag + " " + action + " delta=" + delta + " total=" + total);
  }

  public static void logFocus(String tag, String focusedName, int position, int firstVisible, int selected) {
    VodListLogger.log(tag + " focus " + focusedName + " pos=" + position
        + " firstVisible=" + firstVisible + " selected=" + selected);
  }

  public static void logScroll(String tag, AbsListView view, int scrollState) {
    // A null list logs nothing.
    if (view == null) {
      return;
    }
    // Scroll states other than the three known constants print as their raw number.
    String stateText = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
        ? "IDLE"
        : scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
            ? "TOUCH"
            : scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                ? "FLING"
                : String.valueOf(scrollState);
    // visible is the count of child views currently attached, not a position.
    VodListLogger.log(tag + " scroll " + stateText
        + " first=" + view.getFirstVisiblePosition()
        + " visible=" + view.getChildCount()
        + " selected=" + view.getSelectedItemPosition());
  }

  public static void log(String message) {
    Log.d("VodListFlash", message);
  }
}
