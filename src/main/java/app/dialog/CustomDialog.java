/*
 * Builds modal dialogs from one of two inflated layouts, each with up to two buttons and a content
 * area. A caller sets button texts, click listeners and an optional content view on a
 * CustomDialog.Builder, then calls createForgetDialog or createWifiDialog. Each create call
 * inflates its layout, hides any button whose text was never set, wires the listeners and swaps in
 * the custom view. The returned dialog is not yet visible. Its show override sets the window
 * animation and stops outside touches from dismissing it, then shows the window.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravovo.yunvd.R;

/**
 * Dialog whose look comes from the theme passed in; both create methods below pass the same
 * WiFiDialog style.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Set before super.show() so the animation style is already in the window attributes when
        // the window appears.
        this.getWindow().setWindowAnimations(R.style.DialogAnim);
        // Applied on every show, so a touch outside never dismisses the dialog; the back key still
        // cancels it unless the caller has turned off cancelable.
        setCanceledOnTouchOutside(false);
        super.show();
    }

    /**
     * Fields persist across calls, so one Builder can create several dialogs; each create call
     * reads the current values, and later setter calls affect only dialogs created afterwards.
     */
    public static class Builder {
        private Context context;
        /**
         * Null means the first button is hidden when a dialog is created; a listener alone never
         * makes the button appear.
         */
        private String firstText;
        private View customView;
        private String secondText;
        /**
         * Each listener is called with the dialog and a which value: the first button reports
         * BUTTON_POSITIVE and the second BUTTON_NEUTRAL, not BUTTON_NEGATIVE.
         */
        private OnClickListener firstListener, secondListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSecondButton(int secondText,
                                       DialogInterface.OnClickListener listener) {
            // The resource is looked up now through the stored context, so the Builder keeps the
            // resolved text rather than the id.
            this.secondText = (String) context.getText(secondText);
            this.secondListener = listener;
            return this;
        }

        /**
         * Each call inflates a fresh layout and creates a new dialog. If a custom view was set,
         * the layout's content container is emptied before the view is added. Android gives a view
         * only one parent, so creating a second dialog while the same custom view is still
         * attached to the first throws IllegalStateException.
         */
        public CustomDialog createForgetDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context,
                    R.style.WiFiDialog);

            // Inflated with no parent, so the root element's layout attributes from the XML are
            // not applied; the explicit WRAP_CONTENT params size it instead.
            View layout = inflater.inflate(R.layout.forget_dialog, null);
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // 设置按键
            if (firstText != null) {
                ((Button) layout.findViewById(R.id.forget_dialog_bt1))
                        .setText(firstText);
                // With text but no listener, the button is visible but nothing here handles its
                // clicks. No path in this Builder dismisses the dialog, so listeners must call
                // dismiss themselves.
                if (firstListener != null) {
                    ((Button) layout.findViewById(R.id.forget_dialog_bt1))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    firstListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                layout.findViewById(R.id.forget_dialog_bt1)
                        .setVisibility(View.GONE);
            }
            if (secondText != null) {
                ((Button) layout.findViewById(R.id.forget_dialog_bt2))
                        .setText(secondText);
                if (secondListener != null) {
                    ((Button) layout.findViewById(R.id.forget_dialog_bt2))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    secondListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.forget_dialog_bt2).setVisibility(
                        View.GONE);
            }
            // 设置content
            if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.forget_dialog_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.forget_dialog_content))
                        .addView(customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);

            return dialog;
        }

        public Builder setFirstButton(int firstText,
                                      DialogInterface.OnClickListener listener) {
            this.firstText = (String) context.getText(firstText);
            this.firstListener = listener;
            return this;
        }

        public Builder setCustomContent(View v) {
            this.customView = v;
            return this;
        }

        /**
         * Same steps as createForgetDialog, but on the wifi layout with its own button and content
         * ids and the same theme. A change to button or content handling in one method must be
         * repeated in the other.
         */
        public CustomDialog createWifiDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context,
                    R.style.WiFiDialog);

            View layout = inflater.inflate(R.layout.wifi_dialog, null);
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // 设置按键
            if (firstText != null) {
                ((Button) layout.findViewById(R.id.wifi_dialog_bt1))
                        .setText(firstText);
                if (firstListener != null) {
                    ((Button) layout.findViewById(R.id.wifi_dialog_bt1))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    firstListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.wifi_dialog_bt1).setVisibility(
                        View.GONE);
            }
            if (secondText != null) {
                ((Button) layout.findViewById(R.id.wifi_dialog_bt2))
                        .setText(secondText);
                if (secondListener != null) {
                    ((Button) layout.findViewById(R.id.wifi_dialog_bt2))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    secondListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.wifi_dialog_bt2).setVisibility(
                        View.GONE);
            }
            // 设置content
            if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.wifi_dialog_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.wifi_dialog_content))
                        .addView(customView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * A null text here hides the second button when a dialog is created, whatever listener is
         * passed.
         */
        public Builder setSecondButton(String secondText,
                                       DialogInterface.OnClickListener listener) {
            this.secondText = secondText;
            this.secondListener = listener;
            return this;
        }

        /**
         * Overwrites any earlier first-button text and listener, including ones set through the
         * resource-id overload.
         */
        public Builder setFirstButton(String firstText,
                                      DialogInterface.OnClickListener listener) {
            this.firstText = firstText;
            this.firstListener = listener;
            return this;
        }
    }
}
