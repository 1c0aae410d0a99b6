/*
 * Builds and shows a donation dialog over an activity, with a list of amount lines and a QR image
 * whose values are read from the given preferences through DonateConfig.SessionStore. One refresh
 * runnable reads both values and redraws both areas. It runs once before the dialog is shown. When
 * the store reports that the guide should be shown, it may run again from a callback handed to
 * scheduleGuide. The window is sized to 88% of the screen. The link view closes the dialog and
 * opens AboutActivity with a fade transition.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovo.yunvd.AboutActivity;
import com.dravovo.yunvd.DonateConfig;
import com.dravovo.yunvd.R;

import java.util.List;

public final class DonateDialogHelper {

    public static void showDonateDialog(final Activity activity, final SharedPreferences preferences) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A dialog cannot be attached to the window of a finishing or destroyed activity, so both
        // cases return before anything is inflated.
        if (activity.isDestroyed()) {
            return;
        }

        final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_donate_guide, null);
        final LinearLayout amountLines = (LinearLayout) contentView.findViewById(R.id.donate_amount_lines);
        final TextView amountEmpty = (TextView) contentView.findViewById(R.id.donate_amount_empty);
        final ImageView qrImage = (ImageView) contentView.findViewById(R.id.donate_qr_image);
        final TextView qrPlaceholder = (TextView) contentView.findViewById(R.id.donate_qr_placeholder);

        // A one-element holder lets the scheduled guide callback below rerun the same refresh
        // logic that fills the dialog now.
        final Runnable[] refreshRef = new Runnable[1];
        refreshRef[0] = new Runnable() {
            @Override
            public void run() {
                showDonateAmounts(activity, amountLines, amountEmpty, DonateConfig.SessionStore.getDonateAmounts(preferences));
                loadDonateQr(activity, qrImage, qrPlaceholder, DonateConfig.SessionStore.getDonateQrUrl(preferences));
            }
        };

        // The first fill happens before show, so the dialog opens with the values currently
        // stored.
        refreshRef[0].run();

        contentView.findViewById(R.id.donate_link_quality_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, AboutActivity.class));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnim);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Both sizes are truncated to whole pixels: on a 1080x1920 screen, 1080 * 0.88 = 950.4
            // gives 950 and 1920 * 0.88 = 1689.6 gives 1689.
            params.width = (int) (metrics.widthPixels * 0.88f);
            params.height = (int) (metrics.heightPixels * 0.88f);
            params.dimAmount = 0.45f;
            window.setAttributes(params);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (DonateConfig.SessionStore.shouldShowGuide(preferences)) {
            DonateConfig.SessionStore.scheduleGuide(activity, preferences, new Runnable() {
                @Override
                public void run() {
                    // The callback may arrive after the user has closed the dialog or left the
                    // activity, so it only redraws while both are still alive and visible.
                    if (!activity.isFinishing() && !activity.isDestroyed() && dialog.isShowing()) {
                        refreshRef[0].run();
                    }
                }
            });
        }
    }

    /**
     * Clears the old rows first, so a second refresh replaces the list instead of appending to it.
     * A null or empty list shows only the empty view. Otherwise it adds one TextView per entry, in
     * list order.
     */
    private static void showDonateAmounts(Activity activity, LinearLayout lines, TextView emptyView, List<String> amounts) {
        lines.removeAllViews();
        if (amounts == null || amounts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        // The 4dp padding is converted to pixels for the current density, for example 12 px at
        // density 3.0.
        int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
        for (String amount : amounts) {
            TextView amountView = new TextView(activity);
            amountView.setText(amount);
            amountView.setTextColor(0xCCFFFFFF);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.sm_20));
            amountView.setLineSpacing(0f, 1.25f);
            amountView.setPadding(0, verticalPadding, 0, verticalPadding);
            lines.addView(amountView);
        }
    }

    /**
     * A null or zero-length URL hides the image and shows the placeholder text. Otherwise Glide
     * loads the URL into the image view, fitted to its centre, and keeps the downloaded source
     * data in its disk cache.
     */
    private static void loadDonateQr(Activity activity, ImageView imageView, TextView placeholderView, String url) {
        if (url == null || url.length() == 0) {
            imageView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            placeholderView.setText(R.string.donate_qr_empty);
            return;
        }

        placeholderView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(imageView);
    }
}
