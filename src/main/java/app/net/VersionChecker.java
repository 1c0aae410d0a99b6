/*
 * Parses the server's version reply and keeps a pending-update record in SharedPreferences.
 * parseVersionInfo unwraps the reply, reads the version code, name, notes, APK link and flags, and
 * stores domain data through ApiDomainsHelper. syncPendingVersion saves an update only when the
 * server code is higher than the installed code and an APK link exists, and clears it otherwise.
 * restorePendingUpdate reads that record back and clears it once the installed app has caught up,
 * so a stale prompt never survives an upgrade.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionChecker {
    /**
     * Holds one parsed server reply; the remark is never empty after parseVersionInfo.
     */
    public static final class VersionInfo {
        public int versionCode;
        public String versionName;
        public String remark;
        public String apkUrl;
        public boolean forceUpdate;
        public String playTip;

        /**
         * An update counts only when there is an APK link and the server code is strictly higher
         * than the installed code.
         */
        public boolean isUpdateAvailable(Context context) {
            if (context == null) return false;
            if (TextUtils.isEmpty(apkUrl)) return false;
            return versionCode > getLocalVersionCode(context);
        }
    }

    /**
     * Filled by restorePendingUpdate from the saved record.
     */
    public static final class PendingUpdate {
        public String apkUrl;
        public String remark;
        public String versionName;
        public boolean forceUpdate;
    }

    /**
     * Invalid JSON throws before anything is stored, and domain data is stored only when a context
     * is given.
     */
    public static VersionInfo parseVersionInfo(Context context, String jsonString) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        if (context != null) {
            ApiDomainsHelper.persistFromVersionResponse(context, jsonString);
        }
        JSONObject data = unwrapResponseData(response);

        VersionInfo info = new VersionInfo();
        info.versionCode = parseVersionCode(data);
        // With no versionName key, the name defaults to the code as text, so code 15 gives "15".
        info.versionName = data != null ? data.optString("versionName", String.valueOf(info.versionCode)) : "";
        info.remark = data != null ? data.optString("remark", "") : "";
        info.apkUrl = pickApkUrl(data);
        info.forceUpdate = data != null && data.optBoolean("forceUpdate", false);
        info.playTip = data != null ? data.optString("playTip", "") : "";

        // An empty remark is replaced by a fixed default notice.
        if (TextUtils.isEmpty(info.remark)) {
            info.remark = "发现新版本";
        }

        return info;
    }

    /**
     * Only reports whether a valid pending update exists, since the filled record is discarded. A
     * stale record is still cleared as a side effect.
     */
    public static boolean loadPendingUpdate(SharedPreferences sp, Context context) {
        return restorePendingUpdate(sp, context, new PendingUpdate());
    }

    /**
     * apkUrl is preferred, then downloadUrl, and both are accepted as any non-empty trimmed value.
     */
    private static String pickApkUrl(JSONObject data) {
        if (data == null) return "";
        String apkUrl = data.optString("apkUrl", "").trim();
        if (!TextUtils.isEmpty(apkUrl)) return apkUrl;
        String downloadUrl = data.optString("downloadUrl", "").trim();
        if (!TextUtils.isEmpty(downloadUrl)) return downloadUrl;
        String url = data.optString("url", "").trim();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return "";
    }

    /**
     * Accepts replies wrapped in responseData or data, or unwrapped. When no wrapper object
     * exists, the top-level object itself is used.
     */
    private static JSONObject unwrapResponseData(JSONObject response) {
        if (response == null) return null;
        JSONObject nested = response.optJSONObject("responseData");
        if (nested != null) return nested;
        nested = response.optJSONObject("data");
        if (nested != null) return nested;
        return response;
    }

    /**
     * Returns 0 when there is no context or the package lookup fails, so any positive server code
     * then counts as newer.
     */
    public static int getLocalVersionCode(Context context) {
        if (context == null) return 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return 0;
    }

    /**
     * The code is first read as a JSON integer. If that throws, the trimmed string form is parsed
     * instead, and a value that still cannot be parsed gives 0.
     */
    private static int parseVersionCode(JSONObject data) {
        if (data != null && data.has("versionCode")) {
            try {
                return data.getInt("versionCode");
            } catch (JSONException e) {
                // not a number; try it as a string below
            }
            try {
                String raw = data.optString("versionCode", "").trim();
                if (!TextUtils.isEmpty(raw)) {
                    return Integer.parseInt(raw);
                }
            } catch (NumberFormatException ignored) {
            }
            return 0;
        }
        // Reached only when data is null or has no versionCode key, so the result is 0 either way.
        return data != null ? data.optInt("versionCode", 0) : 0;
    }

    /**
     * A null result is logged as a warning and nothing else.
     */
    public static void logVersionCheck(Context context, String tag, VersionInfo info) {
        if (info == null) {
            Log.w("AppUpdate", "VersionCheck: result null (tag=" + tag + ")");
            return;
        }
        int local = getLocalVersionCode(context);
        boolean hasNew = context != null && info.isUpdateAvailable(context);
        // An apkLen of -1 marks a null link, which sets it apart from an empty one (0).
        int apkLen = info.apkUrl == null ? -1 : info.apkUrl.length();
        Log.i("AppUpdate", "VersionCheck server=" + info.versionCode
                + " local=" + local
                + " hasNewer=" + hasNew
                + " apkLen=" + apkLen
                + " force=" + info.forceUpdate
                + " from=" + tag);
    }

    /**
     * The play tip is saved whenever a result is given and removed when info is null. That null
     * case is how restorePendingUpdate clears everything.
     */
    public static void syncPendingVersion(SharedPreferences sp, VersionInfo info, Context ctx) {
        if (sp == null || ctx == null) return;

        int local = getLocalVersionCode(ctx);
        SharedPreferences.Editor editor = sp.edit();

        if (info != null) {
            editor.putString("version_play_tip", info.playTip != null ? info.playTip : "");
        } else {
            editor.remove("version_play_tip");
        }

        // With an installed code of 10, a server code of 12 and a non-empty link, the update is
        // saved as active. A server code of 10 or less, or an empty link, clears every pending
        // key.
        if (info == null || info.versionCode <= local || TextUtils.isEmpty(info.apkUrl)) {
            editor.putBoolean("version_update_pending_active", false)
                    .remove("version_update_pending_server_code")
                    .remove("version_update_pending_apk_url")
                    .remove("version_update_pending_remark")
                    .remove("version_update_pending_force")
                    .remove("version_update_pending_version_name");
        } else {
            String remark = TextUtils.isEmpty(info.remark) ? "发现新版本" : info.remark;
            editor.putBoolean("version_update_pending_active", true)
                    .putInt("version_update_pending_server_code", info.versionCode)
                    .putString("version_update_pending_apk_url", info.apkUrl)
                    .putString("version_update_pending_remark", remark)
                    .putBoolean("version_update_pending_force", info.forceUpdate)
                    .putString("version_update_pending_version_name", info.versionName != null ? info.versionName : "");
        }

        // commit writes synchronously and returns whether the write succeeded, which goes into the
        // log.
        boolean ok = editor.commit();
        // This repeats the branch condition above so the log shows which branch ran.
        boolean saved = info != null && info.versionCode > local && !TextUtils.isEmpty(info.apkUrl);
        Log.i("AppUpdate", "syncPendingVersion commitOk=" + ok
                + " savePending=" + saved
                + " localVer=" + local
                + " serverVer=" + (info == null ? -1 : info.versionCode));
    }

    /**
     * Returns false and leaves outInfo untouched unless an active record exists that is still
     * newer than the installed app.
     */
    public static boolean restorePendingUpdate(SharedPreferences sp, Context ctx, PendingUpdate outInfo) {
        if (sp == null || ctx == null || outInfo == null) return false;
        if (!sp.getBoolean("version_update_pending_active", false)) {
            return false;
        }

        int serverCode = sp.getInt("version_update_pending_server_code", 0);
        int local = getLocalVersionCode(ctx);
        String apkUrl = sp.getString("version_update_pending_apk_url", "");

        // With a stored code of 12 and the installed app now at 12, the record is stale. It is
        // cleared, along with the play tip, and the method returns false.
        if (serverCode <= local || TextUtils.isEmpty(apkUrl)) {
            syncPendingVersion(sp, null, ctx);
            return false;
        }

        outInfo.apkUrl = apkUrl;
        outInfo.remark = sp.getString("version_update_pending_remark", "发现新版本");
        outInfo.forceUpdate = sp.getBoolean("version_update_pending_force", false);
        outInfo.versionName = sp.getString("version_update_pending_version_name", "");
        return true;
    }
}
