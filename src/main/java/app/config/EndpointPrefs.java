/*
 * Loads endpoint settings from the preferences into static fields, which init must fill before
 * they are read, and stores the last endpoint that answered.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravovo.yunvd.R;

/**
 * API endpoints: the configured defaults (preference "default_endpoints" in "shenma", else the
 * string resource default_endpoints; comma-separated), the current one and the last one that
 * answered.
 */
public class EndpointPrefs {
    private static final String PREFS = "shenma";
    private static final String KEY_DEFAULTS = "default_endpoints";
    private static final String KEY_LAST_GOOD = "last_good_endpoint";

    public static String[] defaultEndpoints = new String[0];
    public static String currentEndpoint;
    public static String lastGoodEndpoint;

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String configured = sp.getString(KEY_DEFAULTS, context.getString(R.string.default_endpoints));
        // Blank text gives an empty array; commas with surrounding spaces split, so a , b gives a
        // and b.
        defaultEndpoints = TextUtils.isEmpty(configured) ? new String[0] : configured.trim().split("\\s*,\\s*");
        // Null when no endpoint has been saved.
        lastGoodEndpoint = sp.getString(KEY_LAST_GOOD, null);
    }

    public static void saveLastGoodEndpoint(Context context, String endpoint) {
        // The static copy changes at once; apply writes the preference in the background.
        lastGoodEndpoint = endpoint;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LAST_GOOD, endpoint).apply();
    }

    public static String getLastGoodEndpoint(Context context) {
        // Reads the stored value, not the static field.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_GOOD, null);
    }
}
