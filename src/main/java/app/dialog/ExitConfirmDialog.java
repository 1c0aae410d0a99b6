/*
 * Provides a dialog, plus a builder that collects a title, message, version label and two button
 * labels with listeners, then inflates one layout and binds them into it. build and
 * buildNotCancelable differ only in whether the back key can cancel; both block outside-touch
 * cancelling. A button whose label was never set is hidden. A labelled button without a listener
 * shows but does nothing when clicked. Click wrappers only forward to the listener and never
 * dismiss, so each listener must close the dialog itself. showCentered and show differ in dimming
 * and outside-touch cancelling.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovo.yunvd.R;

public class ExitConfirmDialog extends Dialog {

	public static class Builder {

		private Context context;

		/**
		 * A null label here means the matching button row is hidden at build time; a label is set
		 * only together with its listener.
		 */
		private String cancelText;
		private String confirmText;

		private String titleText;
		private String messageText;
		/**
		 * A null or blank value hides the version line instead of showing an empty one.
		 */
		private String versionName;

		private OnClickListener cancelListener;
		private OnClickListener confirmListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Returns silently if the layout has no version view. Otherwise it trims the value and
		 * formats it with the upgrade_dialog_version_name string, so "  2.1 " is inserted as
		 * "2.1".
		 */
		private void bindVersionName(View layout) {
			TextView tvVersion = (TextView) layout.findViewById(R.id.tv_exit_version_name);
			if (tvVersion == null) {
				return;
			}
			if (!TextUtils.isEmpty(versionName)) {
				tvVersion.setVisibility(View.VISIBLE);
				tvVersion.setText(context.getString(R.string.upgrade_dialog_version_name, versionName.trim()));
			} else {
				tvVersion.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置消息内容
		 *
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.messageText = message;
			return this;
		}

		public ExitConfirmDialog buildNotCancelable() {
			// instantiate the dialog with the custom Theme
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ExitConfirmDialog dialog = new ExitConfirmDialog(this.context,
					R.style.DialogStyle);
			View layout = layoutInflater.inflate(R.layout.tv_exit_dialog_layout,
					null);
			// This variant ignores the back key and outside touches, so the dialog closes only
			// through code, typically a button listener.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the message title
			if (titleText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_msg_titile))
						.setText(titleText);
			}
			bindVersionName(layout);
			if (messageText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_msg)).setText(messageText);
			}
			// set the confirm button
			if (confirmText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_confirm))
						.setText(confirmText);
				// The click handler sits on the whole confirm row, not only on its text, so any
				// tap inside the row triggers it.
				if (confirmListener != null) {
					((LinearLayout) layout.findViewById(R.id.lv_exit_ok))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog is passed so the listener can dismiss it; this
									// wrapper leaves the dialog open.
									confirmListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.lv_exit_ok).setVisibility(View.GONE);
			}
			// set the cancel button
			if (cancelText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_cancle))
						.setText(cancelText);

				if (cancelListener != null) {
					((LinearLayout) layout.findViewById(R.id.lv_exit_cancle))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The cancel row reports BUTTON_NEUTRAL, not BUTTON_NEGATIVE,
									// so listeners that check the button code must test for that
									// value.
									cancelListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.lv_exit_cancle).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 设置确定按钮和点击事件
		 *
		 * @param confirmStringId
		 *            id of confirmString
		 * @param listener
		 */
		public Builder setConfirmButton(int confirmStringId,
										OnClickListener listener) {
			// getText returns a CharSequence; the cast to String succeeds only for unstyled string
			// resources.
			this.confirmText = (String) context.getText(confirmStringId);
			this.confirmListener = listener;
			return this;
		}

		public Builder setTitle(String title) {
			titleText = title;
			return this;
		}

		public Builder setVersion(String version) {
			this.versionName = version;
			return this;
		}

		/**
		 * 创建dialog
		 */
		public ExitConfirmDialog build() {
			// instantiate the dialog with the custom Theme
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ExitConfirmDialog dialog = new ExitConfirmDialog(this.context,
					R.style.DialogStyle);
			View layout = layoutInflater.inflate(R.layout.tv_exit_dialog_layout,
					null);
			// Unlike buildNotCancelable, the back key may close this dialog, but touching outside
			// still does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the message title
			if (titleText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_msg_titile))
						.setText(titleText);
			}
			bindVersionName(layout);
			if (messageText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_msg)).setText(messageText);
			}
			// set the confirm button
			if (confirmText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_confirm))
						.setText(confirmText);
				if (confirmListener != null) {
					((LinearLayout) layout.findViewById(R.id.lv_exit_ok))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.lv_exit_ok).setVisibility(View.GONE);
			}
			// set the cancel button
			if (cancelText != null) {
				((TextView) layout.findViewById(R.id.tv_exit_cancle))
						.setText(cancelText);

				if (cancelListener != null) {
					((LinearLayout) layout.findViewById(R.id.lv_exit_cancle))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.lv_exit_cancle).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 设置取消按钮和点击事件
		 *
		 * @param cancelStringId
		 *            id of cancelString
		 * @param listener
		 */
		public Builder setCancelButton(int cancelStringId,
									   OnClickListener listener) {
			// The label is resolved immediately with the builder's context and cast the same way
			// as the confirm label.
			this.cancelText = (String) context.getText(cancelStringId);
			this.cancelListener = listener;
			return this;
		}

		/**
		 * 设置标题
		 *
		 * @param titleStringId
		 */
		public Builder setTitleRes(int titleStringId) {
			this.titleText = (String) context.getText(titleStringId);
			return this;
		}

	}

	public ExitConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Shows the dialog with a dimmed background; touching outside closes it.
	 */
	public void showCentered() {
		// Dims the background to 0.45 and enables outside-touch cancelling. It calls super.show
		// directly, because the overridden show below would turn that cancelling off again.
		Window window = getWindow();
		window.setWindowAnimations(R.style.DialogAnim);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.45f;
		window.setAttributes(layoutParams);
		setCanceledOnTouchOutside(true);
		super.show();
	}

	/**
	 * Has effect only after the layout has been set; before that, or with null text, the lookup or
	 * the guard makes it do nothing.
	 */
	public void setConfirmText(CharSequence text) {
		TextView confirmTextView = (TextView) findViewById(R.id.tv_exit_confirm);
		if (confirmTextView != null && text != null) {
			confirmTextView.setText(text);
		}
	}

	@Override
	public void show() {
		// Each plain show switches outside-touch cancelling off, even if it was enabled earlier.
		getWindow().setWindowAnimations(R.style.DialogAnim);
		setCanceledOnTouchOutside(false);
		super.show();
	}

}
