/*
 * Reads and writes the login session JSON and its guide flag in SharedPreferences, parsing the
 * stored text again on every query. saveSession clears the guide flag, shouldShowGuide checks it
 * and scheduleGuide sets it, so the guide comes back for each newly saved session.
 * addChangeListener lets a screen react when the session entry changes.
 */
package app.session;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login session, kept as one JSON object under "session" in the "shenma" preferences:
 * userNick, createtime, bound, donateAmounts (array of text lines), donateQrUrl.
 */
public class SessionStore {
    private static final String KEY_SESSION = "session";
    private static final String KEY_GUIDE_SHOWN = "donate_guide_shown";
    private static final long GUIDE_DELAY_MS = 1500L;
    /**
     * Current listener per screen class; the map keeps a reference to it until a later call for
     * the same class replaces it.
     */
    private static final Map<Class<?>, SharedPreferences.OnSharedPreferenceChangeListener> LISTENERS = new HashMap<>();

    public static JSONObject loadSession(SharedPreferences prefs) {
        // Missing prefs, a missing or empty entry, or text that is not a JSON object all give
        // null.
        String raw = prefs == null ? null : prefs.getString(KEY_SESSION, null);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveSession(SharedPreferences prefs, JSONObject session) {
        // commit writes synchronously, so the next read sees the session; removing the guide flag
        // lets the guide show again for it.
        prefs.edit().putString(KEY_SESSION, session.toString()).remove(KEY_GUIDE_SHOWN).commit();
    }

    public static boolean isLoggedIn(SharedPreferences prefs) {
        JSONObject session = loadSession(prefs);
        // Logged in means a userNick that is not blank after trimming.
        return session != null && !TextUtils.isEmpty(session.optString("userNick", "").trim());
    }

    public static boolean isBound(SharedPreferences prefs) {
        JSONObject session = loadSession(prefs);
        return session != null && session.optBoolean("bound", false);
    }

    /**
     * One listener per screen class: a later call replaces the earlier one (and so lets the earlier
     * screen go; screens refresh on resume anyway).
     */
    public static void addChangeListener(final Activity activity, SharedPreferences prefs, final Runnable onChange) {
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                // Reacts only to the session key and not for a finishing screen; onChange runs on
                // the UI thread.
                if (KEY_SESSION.equals(key) && !activity.isFinishing()) {
                    activity.runOnUiThread(onChange);
                }
            }
        };
        synchronized (LISTENERS) {
            // The replaced listener is unregistered before the new one is registered, so at most
            // one per class is active.
            SharedPreferences.OnSharedPreferenceChangeListener old = LISTENERS.put(activity.getClass(), listener);
            if (old != null) {
                prefs.unregisterOnSharedPreferenceChangeListener(old);
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static List<String> getDonateAmounts(SharedPreferences prefs) {
        List<String> amounts = new ArrayList<>();
        JSONObject session = loadSession(prefs);
        JSONArray array = session == null ? null : session.optJSONArray("donateAmounts");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries are trimmed, blanks skipped and order kept; no session or no array gives
                // an empty list.
                String line = array.optString(i, "").trim();
                if (line.length() > 0) {
                    amounts.add(line);
                }
            }
        }
        return amounts;
    }

    public static String getDonateQrUrl(SharedPreferences prefs) {
        JSONObject session = loadSession(prefs);
        // Empty string, not null, when absent.
        return session == null ? "" : session.optString("donateQrUrl", "").trim();
    }

    /** The guide shows once per login session. */
    public static boolean shouldShowGuide(SharedPreferences prefs) {
        return isLoggedIn(prefs) && !prefs.getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public static void scheduleGuide(Activity activity, SharedPreferences prefs, Runnable refresh) {
        // The flag is set before the delay, so a second check in the meantime already returns
        // false; refresh runs on the main thread 1.5 s later.
        prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
        new Handler(Looper.getMainLooper()).postDelayed(refresh, GUIDE_DELAY_MS);
    }
}
