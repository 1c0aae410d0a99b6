/*
 * Lazily fetches and caches the Android ID and the app's version name, using the application
 * context stored by init. Until init has run, both getters return an empty string without caching
 * it, so a later call after init still performs the lookup.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceInfo {
    private static volatile Context appContext;
    private static volatile String cachedAndroidId;
    private static volatile String cachedVersionName;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept so that a short-lived context passed in is not retained
        // by this static field.
        appContext = context.getApplicationContext();
    }

    public static String getAndroidId() {
        // An empty cached value counts as not cached, so an empty or failed lookup is repeated on
        // every call.
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }
        Context context = appContext;
        if (context == null) {
            return "";
        }
        try {
            String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ID is stored as an empty string.
            cachedAndroidId = value == null ? "" : value;
        } catch (Exception e) {
            cachedAndroidId = "";
        }
        return cachedAndroidId;
    }

    public static String getAppVersion() {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        Context context = appContext;
        if (context == null) {
            return "";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing PackageInfo or versionName becomes an empty string.
            cachedVersionName = packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (Exception e) {
            cachedVersionName = "";
        }
        return cachedVersionName;
    }
}
