/*
 * Shows a loaded poster by first rounding the bitmap's corners and then fading it in, reusing the
 * image loader's own rounding and fade-in displayers. Rounding happens only below Lollipop, where
 * PosterLoader.applyPosterClip sets no outline clip; newer versions fade in the bitmap unchanged.
 * The radius is a dimension resource rounded to whole pixels.
 */
package app.vod.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dravovo.yunvd.R;

final class RoundedFadeDisplayer implements BitmapDisplayer {

  private final FadeInBitmapDisplayer fadeDisplayer;
  private final int cornerRadius;

  RoundedFadeDisplayer(Context context, int fadeDuration) {
    this.fadeDisplayer = new FadeInBitmapDisplayer(fadeDuration);
    this.cornerRadius = Math.round(
        context.getResources().getDimension(R.dimen.vod_poster_corner_radius));
  }

  @Override
  public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom from) {
    Bitmap roundedBitmap = bitmap;
    if (canRoundCorners(bitmap)) {
      roundedBitmap = RoundedBitmapDisplayer.roundCorners(bitmap, imageView, cornerRadius);
    }
    return fadeDisplayer.display(roundedBitmap, imageView, from);
  }

  /**
   * A null or recycled bitmap, or a zero radius, goes to the fade unrounded.
   */
  private boolean canRoundCorners(Bitmap bitmap) {
    return (bitmap != null)
        && !bitmap.isRecycled()
        && cornerRadius > 0
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
  }
}
