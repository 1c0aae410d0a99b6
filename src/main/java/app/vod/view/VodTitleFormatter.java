/*
 * Formats a title and its duration for card labels and buttons, with the duration as minutes and
 * zero-padded seconds. Labels get one line with a shrunk duration after a space. Buttons get a
 * centred two-line layout: applyButtonText ellipsizes the title to the button's width, puts the
 * duration on the second line and keeps the untruncated title in the content description.
 * styleButton applies the text once straight away and once more from a posted task, after the
 * button may have been laid out.
 */
package app.vod.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravovo.yunvd.R;

import java.util.Locale;

/**
 * 点播标题与时长的格式化工具，用于按钮和卡片文本。
 */
public final class VodTitleFormatter {

  /**
   * 标题后接较小字号的时长；标题为空时只返回时长。
   */
  public static CharSequence buildTitleWithDuration(String rawTitle, int durationMs) {
    String title = rawTitle != null ? rawTitle.trim() : "";
    String duration = formatDuration(durationMs);
    if (TextUtils.isEmpty(title)) {
      return duration;
    }

    String full = title + " " + duration;
    SpannableString span = new SpannableString(full);
    // The smaller span covers only the duration: for title "Ab" and 65000 ms the text is "Ab
    // 1分05秒" and the span starts at 3.
    int durationStart = title.length() + 1;
    span.setSpan(
        new RelativeSizeSpan(0.78f),
        durationStart,
        full.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }

  public static void styleButton(final Button button, final String rawTitle, final int durationMs) {
    if (button == null) {
      return;
    }

    button.setGravity(Gravity.CENTER);
    button.setAllCaps(false);
    button.setSingleLine(false);
    button.setMaxLines(2);
    button.setEllipsize(TextUtils.TruncateAt.END);
    button.setIncludeFontPadding(false);
    button.setLineSpacing(
        button.getContext().getResources().getDimension(R.dimen.sm_2),
        1f);
    button.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        button.getContext().getResources().getDimension(R.dimen.sm_16));

    int hPad = (int) button.getContext().getResources().getDimension(R.dimen.sm_8);
    int vPad = (int) button.getContext().getResources().getDimension(R.dimen.sm_2);
    button.setPadding(hPad, vPad, hPad, vPad);

    // The first pass may see zero width and fall back to sm_130; the posted pass runs later on the
    // UI thread and measures again with the width the button has by then.
    applyButtonText(button, rawTitle, durationMs);
    button.post(new Runnable() {
      @Override
      public void run() {
        applyButtonText(button, rawTitle, durationMs);
      }
    });
  }

  public static String formatDuration(int durationMs) {
    // Example: 65999 ms gives 65 s, shown as "1分05秒"; negative values clamp to 0, and hours stay
    // in the minutes, so 3600000 ms gives "60分00秒".
    int totalSeconds = Math.max(0, durationMs / 1000);
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;
    return String.format(Locale.CHINA, "%d分%02d秒", minutes, seconds);
  }

  private static void applyButtonText(Button button, String rawTitle, int durationMs) {
    String title = rawTitle != null ? rawTitle.trim() : "";
    title = ellipsizeTitle(button, title, button.getTextSize());
    CharSequence text = buildMultilineText(title, durationMs);
    button.setText(text);
    // The description uses the whole trimmed title, not the ellipsized one on screen.
    button.setContentDescription(
        TextUtils.isEmpty(rawTitle) ? text : rawTitle.trim() + " " + formatDuration(durationMs));
  }

  private static String ellipsizeTitle(Button button, String title, float textSize) {
    if (TextUtils.isEmpty(title)) {
      return "";
    }
    int availableWidth = availableTextWidth(button);
    title = title.trim();
    if (availableWidth <= 0) {
      return title;
    }

    TextPaint paint = new TextPaint(button.getPaint());
    // 0.92 matches the title span in buildMultilineText, so the fit is measured at the size
    // actually drawn.
    paint.setTextSize(textSize * 0.92f);
    CharSequence ellipsized = TextUtils.ellipsize(
        title,
        paint,
        availableWidth,
        TextUtils.TruncateAt.END);
    return ellipsized != null ? ellipsized.toString() : title;
  }

  private static int availableTextWidth(Button button) {
    int width = button.getWidth() - button.getPaddingLeft() - button.getPaddingRight();
    if (width > 0) {
      return width;
    }
    // Before layout the width comes from the sm_130 dimension minus padding, and can still be zero
    // or negative.
    width = (int) button.getResources().getDimension(R.dimen.sm_130)
        - button.getPaddingLeft()
        - button.getPaddingRight();
    return width;
  }

  private static CharSequence buildMultilineText(String rawTitle, int durationMs) {
    String title = rawTitle != null ? rawTitle.trim() : "";
    String duration = formatDuration(durationMs);
    if (TextUtils.isEmpty(title)) {
      return duration;
    }

    String full = title + "\n" + duration;
    SpannableString span = new SpannableString(full);
    int titleEnd = title.length();
    span.setSpan(
        new RelativeSizeSpan(0.92f),
        0,
        titleEnd,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The duration span starts at titleEnd + 1 to skip the newline; title and duration shrink to
    // 0.92 and 0.82 of the button text size.
    span.setSpan(
        new RelativeSizeSpan(0.82f),
        titleEnd + 1,
        full.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }

  public static void bindDurationView(TextView durationView, String rawTitle, int durationMs) {
    if (durationView == null) {
      return;
    }
    CharSequence text = buildTitleWithDuration(rawTitle, durationMs);
    if (TextUtils.isEmpty(text)) {
      durationView.setVisibility(View.GONE);
      return;
    }
    durationView.setVisibility(View.VISIBLE);
    durationView.setMaxLines(1);
    durationView.setEllipsize(TextUtils.TruncateAt.END);
    durationView.setGravity(Gravity.CENTER_HORIZONTAL);
    durationView.setText(text);
    durationView.setTextColor(
        durationView.getContext().getResources().getColor(R.color.vod_card_year));
  }
}
