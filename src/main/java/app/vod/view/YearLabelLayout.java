/*
 * Lays out a card's title and release year: the year shows in its own view only when the title
 * fits on one line. When the title wraps, the year view is hidden and the title's line spacing is
 * set so the two lines take the height of one title line plus the year. bindTitleAndYear stores
 * the checked year on the title view under tag_vod_card_year, and layoutYear reads it back.
 * layoutYear runs once at bind time and again from a one-shot pre-draw listener, when widths are
 * more likely known.
 */
package app.vod.view;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dravovo.yunvd.R;

/**
 * 点播卡片字段处理。
 *
 */
public final class YearLabelLayout {

  public static String extractYear(String rawYear) {
    if (rawYear == null) {
      return "";
    }
    String trimmed = rawYear.trim();
    // Only the first four characters are kept; fewer than four after trimming gives "", and
    // non-digit results fail the four-digit check in the caller.
    if (trimmed.length() >= 4) {
      return trimmed.substring(0, 4);
    }
    return "";
  }

  public static void bindTitleAndYear(
      final TextView titleView,
      final TextView yearView,
      String rawTitle,
      String rawYear) {
    if (titleView == null) {
      return;
    }

    String title = rawTitle == null ? "" : rawTitle;
    String year = extractYear(rawYear);
    boolean valid = year.matches("\\d{4}");
    titleView.setMaxLines(2);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setText(title);
    // The tag is written even without a year view, so any later layoutYear on this title sees this
    // bind's year, not a recycled one.
    titleView.setTag(R.id.tag_vod_card_year, valid ? year : "");
    if (yearView == null) {
      return;
    }

    if (!valid) {
      yearView.setVisibility(View.GONE);
      resetLineSpacing(titleView);
      return;
    }

    layoutYear(titleView, yearView);
    // The listener removes itself on its first call so it runs once per bind; returning true lets
    // the frame draw.
    titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        titleView.getViewTreeObserver().removeOnPreDrawListener(this);
        layoutYear(titleView, yearView);
        return true;
      }
    });
  }

  private static void adjustLineSpacing(TextView titleView, TextView yearView, String year) {
    CharSequence text = titleView.getText();
    if (TextUtils.isEmpty(text)) {
      resetLineSpacing(titleView);
      return;
    }

    int availableWidth = availableWidth(titleView);
    if (availableWidth <= 0) {
      return;
    }

    String titleText = text.toString();
    int oneLineHeight = measureTextHeight(
        titleView,
        titleText,
        availableWidth,
        1,
        0f,
        1f);
    int yearHeight = measureYearHeight(yearView, year, availableWidth);
    // reserved is the room a visible year would take: its top margin plus its measured one-line
    // height.
    int reserved = topMargin(yearView) + yearHeight;

    int twoLineHeight = measureTextHeight(
        titleView,
        titleText,
        availableWidth,
        2,
        0f,
        1f);
    float spacingExtra = oneLineHeight + reserved - twoLineHeight;

    // Changes under half a pixel are ignored, so repeated pre-draw passes do not keep requesting
    // layout over rounding noise.
    if (Math.abs(titleView.getLineSpacingExtra() - spacingExtra) > 0.5f) {
      titleView.setLineSpacing(spacingExtra, 1f);
      titleView.requestLayout();
    }
  }

  private static int topMargin(TextView textView) {
    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      return ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
    }
    return 0;
  }

  private static int measureTextHeight(
      TextView textView,
      String text,
      int width,
      int maxLines,
      float spacingExtra,
      float spacingMultiplier) {
    StaticLayout layout = buildStaticLayout(
        textView.getPaint(),
        text,
        width,
        maxLines,
        spacingExtra,
        spacingMultiplier,
        textView.getIncludeFontPadding(),
        TextUtils.TruncateAt.END);
    // Both title measurements carry the same padding, which cancels in the spacing sum, while the
    // year's padding counts in full.
    return layout.getHeight() + textView.getPaddingTop() + textView.getPaddingBottom();
  }

  private static int measureYearHeight(TextView yearView, String year, int width) {
    StaticLayout layout = buildStaticLayout(
        yearView.getPaint(),
        year,
        width,
        1,
        0f,
        1f,
        yearView.getIncludeFontPadding(),
        null);
    return layout.getHeight() + yearView.getPaddingTop() + yearView.getPaddingBottom();
  }

  private static void resetLineSpacing(TextView titleView) {
    titleView.setLineSpacing(0f, 1f);
  }

  private static StaticLayout buildStaticLayout(
      TextPaint paint,
      String text,
      int width,
      int maxLines,
      float spacingExtra,
      float spacingMultiplier,
      boolean includePadding,
      TextUtils.TruncateAt ellipsize) {
    // The older constructor below API 23 takes no line limit or ellipsize, so maxLines and
    // ellipsize apply only on API 23 and newer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(
              text,
              0,
              text.length(),
              paint,
              width)
          .setAlignment(Layout.Alignment.ALIGN_CENTER)
          .setLineSpacing(spacingExtra, spacingMultiplier)
          .setIncludePad(includePadding)
          .setMaxLines(maxLines);
      if (ellipsize != null) {
        builder.setEllipsize(ellipsize);
      }
      return builder.build();
    }
    // noinspection deprecation
    return new StaticLayout(
        text,
        paint,
        width,
        Layout.Alignment.ALIGN_CENTER,
        spacingMultiplier,
        spacingExtra,
        includePadding);
  }

  private static void layoutYear(TextView titleView, TextView yearView) {
    Object yearTag = titleView.getTag(R.id.tag_vod_card_year);
    String year = yearTag instanceof String ? (String) yearTag : "";
    if (!year.matches("\\d{4}")) {
      yearView.setVisibility(View.GONE);
      resetLineSpacing(titleView);
      return;
    }

    // A wrapped title hides the year and takes its height as line spacing; a one-line title shows
    // the year and drops spacing left by an earlier bind.
    boolean twoLines = hasMultipleLines(titleView);
    if (twoLines) {
      yearView.setVisibility(View.GONE);
      adjustLineSpacing(titleView, yearView, year);
    } else {
      yearView.setVisibility(View.VISIBLE);
      yearView.setText(year);
      resetLineSpacing(titleView);
    }
  }

  private static boolean hasMultipleLines(TextView titleView) {
    CharSequence text = titleView.getText();
    if (TextUtils.isEmpty(text)) {
      return false;
    }

    int width = availableWidth(titleView);
    if (width <= 0) {
      // With no width known, this uses the line count of the view's current layout, which is 0
      // before the first layout.
      return titleView.getLineCount() > 1;
    }

    return countLines(titleView, text.toString(), width) > 1;
  }

  private static int availableWidth(TextView titleView) {
    int width = titleView.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight();
    if (width > 0) {
      return width;
    }
    View parent = (View) titleView.getParent();
    if (parent != null && parent.getWidth() > 0) {
      return parent.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight();
    }
    return width;
  }

  private static int countLines(TextView titleView, String text, int width) {
    StaticLayout layout = buildStaticLayout(
        titleView.getPaint(),
        text,
        width,
        2,
        titleView.getLineSpacingExtra(),
        titleView.getLineSpacingMultiplier(),
        titleView.getIncludeFontPadding(),
        TextUtils.TruncateAt.END);
    return layout.getLineCount();
  }
}
