/*
 * Styles a card's quality and rating badges: each is hidden when its text is empty, and otherwise
 * shown on a rounded solid background that styleChip makes fresh on each call. The quality colour
 * is chosen from the text by ordered substring tests in qualityColorFor, while the rating badge
 * uses one fixed colour pair.
 */
package app.vod.view;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravovo.yunvd.R;

import java.util.Locale;

/**
 * 清晰度与评分徽章的绑定工具，按品质（蓝光/原画/4K/1080 等）着色徽章。
 */
public final class QualityChipBinder {

  public static void bindQualityChip(TextView chip, String qualityText) {
    if (chip == null) {
      return;
    }
    if (TextUtils.isEmpty(qualityText)) {
      chip.setVisibility(View.GONE);
      return;
    }

    chip.setVisibility(View.VISIBLE);
    chip.setText(qualityText);

    int bgColorRes = qualityColorFor(qualityText);
    styleChip(chip, bgColorRes, R.color.vod_quality_chip_text);
  }

  /**
   * First match wins, so order matters: "FHD" and "QHD" both contain "HD", so both are tested
   * before the plain HD rule. Example: "1080P" gives vod_quality_fhd and "720P" gives
   * vod_quality_hd.
   */
  private static int qualityColorFor(String raw) {
    String upper = raw.trim().toUpperCase(Locale.US);
    if (upper.contains("ORI") || raw.contains("原画")) {
      return R.color.vod_quality_ori;
    }
    if (upper.contains("4K") || upper.contains("QHD") || raw.contains("蓝光")) {
      return R.color.vod_quality_4k;
    }
    if (upper.contains("FHD") || upper.contains("1080")) {
      return R.color.vod_quality_fhd;
    }
    if (upper.contains("HD") || upper.contains("720")) {
      return R.color.vod_quality_hd;
    }
    return R.color.vod_quality_default;
  }

  private static void styleChip(TextView chip, int bgColorRes, int textColorRes) {
    float radiusPx = chip.getResources().getDimension(R.dimen.sm_4);
    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setCornerRadius(radiusPx);
    background.setColor(
        androidx.core.content.ContextCompat.getColor(chip.getContext(), bgColorRes));
    chip.setBackground(background);
    chip.setTextColor(
        androidx.core.content.ContextCompat.getColor(chip.getContext(), textColorRes));
  }

  public static void bindRatingChip(TextView chip, String ratingText) {
    if (chip == null) {
      return;
    }
    // Only the exact texts "0" and "0.0" hide the rating; "0.00" or " 0" is still shown.
    if (TextUtils.isEmpty(ratingText) || "0".equals(ratingText) || "0.0".equals(ratingText)) {
      chip.setVisibility(View.GONE);
      return;
    }
    chip.setVisibility(View.VISIBLE);
    chip.setText(ratingText);
    styleChip(chip, R.color.vod_rating_chip_bg, R.color.vod_rating_chip_text);
  }
}
