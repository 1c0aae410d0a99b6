/*
 * Shows an upgrade prompt through ExitConfirmDialog.Builder, with a title, a version label and a
 * changelog whose ';'-separated entries become separate lines. In forced mode the dialog cannot be
 * cancelled: confirm starts the update and leaves the dialog open, and the other button exits the
 * app. Otherwise the dialog is cancellable and shown with showCentered: confirm closes it unless
 * HomeActivity.handleUpdate returns false, and the later button just closes it. The update goes to
 * HomeActivity.handleUpdate when the activity is one, else to ToastUtils.downloadApk with the
 * handler. It returns null without showing anything when the activity is null or finishing, or the
 * URL is empty.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.dravovo.yunvd.HomeActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

public final class UpdateDialogHelper {

    public static ExitConfirmDialog showUpdateDialog(final Activity activity,
                                                     String log,
                                                     final String url,
                                                     boolean forceFlag,
                                                     final Handler handler,
                                                     String label) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return null;
        }

        ExitConfirmDialog.Builder builder = new ExitConfirmDialog.Builder(activity);
        builder.setTitleRes(R.string.Upgrade);
        builder.setVersion(label);
        builder.setMessage(formatUpdateLog(log));
        if (forceFlag) {
            builder.setConfirmButton(R.string.Update_Now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In forced mode the result of handleUpdate is ignored and nothing dismisses
                    // the dialog, so it stays up while the update proceeds.
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).handleUpdate(url, dialog instanceof ExitConfirmDialog ? (ExitConfirmDialog) dialog : null);
                    } else {
                        ToastUtils.downloadApk(activity, url, handler);
                    }
                }
            });
            builder.setCancelButton(R.string.force_update_exit_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The app's activity task is finished first, and then the process is killed,
                    // so the user cannot carry on without updating.
                    activity.finishAffinity();
                    Process.killProcess(Process.myPid());
                }
            });
            ExitConfirmDialog dialog = builder.buildNotCancelable();
            dialog.show();
            return dialog;
        }

        builder.setConfirmButton(R.string.Update_Now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Defaults to true, so the downloadApk path always closes the dialog; only
                // HomeActivity can keep it open by returning false.
                boolean shouldDismiss = true;
                if (activity instanceof HomeActivity) {
                    shouldDismiss = ((HomeActivity) activity).handleUpdate(url, dialog instanceof ExitConfirmDialog ? (ExitConfirmDialog) dialog : null);
                } else {
                    ToastUtils.downloadApk(activity, url, handler);
                }
                if (shouldDismiss) {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelButton(R.string.Update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ExitConfirmDialog dialog = builder.build();
        dialog.showCentered();
        return dialog;
    }

    /**
     * Null gives an empty message. Otherwise "Fix A;Add B" becomes "Fix A" and "Add B" on separate
     * lines. String.split drops trailing empty entries, so "a;b;" yields two lines, while "a;;b"
     * keeps a blank middle line.
     */
    private static String formatUpdateLog(String log) {
        if (log == null) {
            return "";
        }
        String[] logs = log.split(";");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < logs.length; i++) {
            String line = i == logs.length - 1 ? logs[i] : logs[i] + "\n";
            builder.append(line);
        }
        return builder.toString();
    }
}
