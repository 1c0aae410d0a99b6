/*
 * Static helpers shared across the app. showToast builds a toast from the toast_layout view with
 * an icon and a text, and the static field keeps the last toast so that a new one cancels it
 * first. Other helpers check the network and read package info from APK files or from installed
 * apps. The update path runs downloadApk on a worker thread, which calls download to stream the
 * file while posting progress to the caller's handler. It then hands the file to installApk on the
 * UI thread, or posts the failure message.
 */
package com.dravovo.yunvd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravovo.yunvd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Toasts with an icon (one at a time), APK download and install, package labels. */
public class ToastUtils {
    /** Handler messages of downloadApk: arg1 = percent; obj = the error text. */
    public static final int MSG_DOWNLOAD_PROGRESS = 1;
    public static final int MSG_DOWNLOAD_FAILED = 3;

    /**
     * Last toast shown, shared by every caller, so showing or cancelling from anywhere acts on the
     * same toast.
     */
    private static Toast toast;

    public static void showToast(Context context, int strRes, int iconRes) {
        showToast(context, context.getString(strRes), iconRes);
    }

    public static void showToast(Context context, String text, int iconRes) {
        // Cancelling first means a quick run of calls shows only the newest toast instead of
        // queuing them.
        cancelToast();
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static boolean isNetworkReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Request signature of an app code: md5 (hex) of Constant.APP_KEY followed by the code. */
    public static String getSign(String appCode) {
        return Md5Encoder.encode(Constant.APP_KEY + appCode);
    }

    /** Package name of an APK file, or null when it cannot be read. */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /** Application label of an APK file, or null when it cannot be read. */
    public static String getApkLabel(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Points the application info at the archive so that loadLabel can read the label from the
        // APK's own resources.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return String.valueOf(info.applicationInfo.loadLabel(pm));
    }

    /** Label of an installed application, or the package name when it is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Hands an APK file to the system installer. */
    public static void installApk(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException when no FileProvider with this authority
        // covers the file's folder, here the cache subfolder "apk".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because
        // context need not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the APK on a worker thread into the cache folder, reports progress or the failure
     * through the handler, then starts the installer on the UI thread.
     */
    public static void downloadApk(final Activity activity, final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(activity.getCacheDir(), "apk");
                    // The file name is fixed, so each download overwrites the previous update
                    // file.
                    dir.mkdirs();
                    final File apk = new File(dir, "update.apk");
                    // Returns only after the whole body is written; any exception skips the
                    // install and goes to the catch below.
                    download(url, apk, handler);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            installApk(activity, apk);
                        }
                    });
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so obj
                    // is never null.
                    handler.obtainMessage(MSG_DOWNLOAD_FAILED, String.valueOf(e.getMessage())).sendToTarget();
                }
            }
        }, "apk-download").start();
    }

    /** Downloads url into file; the handler (may be null) gets MSG_DOWNLOAD_PROGRESS. */
    public static void download(String url, File file, Handler handler) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Integer division keeps only the hundreds digit: 200 and 206 pass, while 304 or 404
            // throw with the status in the message.
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; percent then stays 0, so only one
            // progress message is sent.
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // done is multiplied before dividing so that small steps are not lost:
                    // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. A message
                    // goes out only when the whole percent changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (handler != null && percent != lastPercent) {
                        lastPercent = percent;
                        handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, percent, 0).sendToTarget();
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
