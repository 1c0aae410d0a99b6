/*
 * Binds list-row posters and builds their image loader options. loadPosterWithLog normalizes the
 * URL and compares it with the URL kept on the view under tag_vod_poster_url: a match does
 * nothing, a rejected URL shows the default film image once, and a new URL cancels the pending
 * task, shows the placeholder and starts a load. Corners are rounded by outline clipping on
 * Lollipop and newer, and by RoundedFadeDisplayer below it.
 */
package app.vod.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dravovo.yunvd.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * 点播海报加载工具。
 */
public final class PosterLoader {

  public static DisplayImageOptions defaultPosterOptions(Context context) {
    return buildPosterOptions(context, 300);
  }

  public static void applyPosterClip(ImageView imageView) {
    if (imageView == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      imageView.setBackgroundResource(R.drawable.vod_poster_clip_bg);
      imageView.setClipToOutline(true);
    }
  }

  public static DisplayImageOptions buildPosterOptions(Context context, int fadeDurationMs) {
    // RGB_565 uses two bytes per pixel and keeps no alpha channel.
    return new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        // 圆角 + 淡入展示
        .displayer(new RoundedFadeDisplayer(context.getApplicationContext(), fadeDurationMs))
        .build();
  }

  public static void loadPosterWithLog(
      ImageLoader imageLoader,
      final ImageView imageView,
      String posterUrl,
      DisplayImageOptions options,
      int position) {
    if (imageView == null) {
      return;
    }

    posterUrl = normalizeLocalUrl(posterUrl);

    // The tag holds the last URL bound here: "" after a clear, and null before any bind or after a
    // failed load.
    Object tag = imageView.getTag(R.id.tag_vod_poster_url);

    if (posterUrl == null) {
      // A view already cleared is not touched again, so repeated empty binds of a row do no work
      // and log nothing.
      if (!"".equals(tag)) {
        if (imageLoader != null) {
          imageLoader.cancelDisplayTask(imageView);
        }
        imageView.setTag(R.id.tag_vod_poster_url, "");
        imageView.setImageResource(R.drawable.default_film_img);
        VodListLogger.logBindPoster("clear", position, null, true);
      }
      return;
    }

    // Rebinding the same URL keeps the current image and any load in progress instead of flashing
    // the placeholder.
    if (posterUrl.equals(tag)) {
      VodListLogger.logBindPoster("skip-same-url", position, posterUrl, false);
      return;
    }

    imageView.setTag(R.id.tag_vod_poster_url, posterUrl);

    // Cancelling drops the load started for the view's previous URL, so its late result does not
    // overwrite the new poster.
    if (imageLoader != null) {
      imageLoader.cancelDisplayTask(imageView);
    }

    // 真正发起加载前才重置占位图。
    imageView.setImageResource(R.drawable.default_film_img);
    VodListLogger.logBindPoster("load", position, posterUrl, true);

    if (imageLoader != null) {
      imageLoader.displayImage(posterUrl,
          imageView,
          options,
          new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.default_film_img);
                // Untagged, so the next bind of this URL tries again.
                view.setTag(R.id.tag_vod_poster_url, null);
              }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
          });
    }
  }

  public static void loadPoster(
      ImageLoader imageLoader,
      ImageView imageView,
      String posterUrl,
      DisplayImageOptions options) {
    // -1 is logged as the position because no row index is known here.
    loadPosterWithLog(imageLoader, imageView, posterUrl, options, -1);
  }

  public static String normalizePosterUrl(String posterUrl) {
    String normalized = normalizeLocalUrl(posterUrl);
    // Turns every rejected URL into "", the value a cleared view is tagged with.
    return normalized != null ? normalized : "";
  }

  /**
   * 对海报地址做一次 URL 解码：http(s) 地址直接返回，
   * 本地文件仅在存在且非空时返回，其余情况返回 null。
   */
  public static String normalizeLocalUrl(String rawPosterUrl) {
    if (rawPosterUrl == null) {
      return null;
    }
    String normalized = rawPosterUrl.trim();
    if (normalized.isEmpty() || "null".equalsIgnoreCase(normalized)) {
      return null;
    }

    String raw = normalized;
    try {
      // Example: "%2Fdata%2Fa.jpg" decodes to "/data/a.jpg"; a '+' in the raw text decodes to a
      // space.
      normalized = URLDecoder.decode(normalized, "UTF-8").trim();
    } catch (Exception ignored) {
      // 解码失败时保留原始值。
    }

    String lower = normalized.toLowerCase(Locale.US);
    // content: URIs are rejected, including when one appears later in the string.
    if (lower.contains("content://") || lower.startsWith("content:")) {
      return null;
    }
    if (lower.startsWith("http://") || lower.startsWith("https://")) {
      // A web address given as such is requested as given; only an encoded one goes out decoded.
      String given = raw.toLowerCase(Locale.US);
      return given.startsWith("http://") || given.startsWith("https://") ? raw : normalized;
    }

    File file;
    if (lower.startsWith("file://")) {
      Uri uri = Uri.parse(normalized);
      file = new File(uri.getPath());
    } else if (normalized.startsWith("/")) {
      file = new File(normalized);
    } else {
      return null;
    }

    // A missing, non-regular or zero-length file gives null, which loadPosterWithLog shows as the
    // default film image.
    return file.isFile() && file.length() > 0 ? normalized : null;
  }
}
