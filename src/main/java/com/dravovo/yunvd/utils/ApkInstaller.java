package com.dravovo.yunvd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands an uploaded APK to the system installer (silent install is a system capability). When the
 * file is no APK or the installer cannot be started, broadcasts ACTION_INSTALL_FAILED with the
 * package as data, so the screen reports the failure to the uploader.
 */
public class ApkInstaller {
    public static final String ACTION_INSTALL_FAILED = "com.dravovo.yunvd.action.INSTALL_FAILED";
    private final Context context;

    public ApkInstaller(Context context) {
        this.context = context;
    }

    public void install(String apkPath) {
        String pkg = ToastUtils.getApkPackageName(context, apkPath);
        try {
            if (pkg == null) {
                throw new IllegalArgumentException("not an APK: " + apkPath);
            }
            ToastUtils.installApk(context, new File(apkPath));
        } catch (Exception e) {
            context.sendBroadcast(new Intent(ACTION_INSTALL_FAILED, Uri.fromParts("package", pkg == null ? "" : pkg, null))
                    .setPackage(context.getPackageName()));
        }
    }
}
