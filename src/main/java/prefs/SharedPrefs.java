/*
 * Wraps a private SharedPreferences file with typed string and int getters and setters.
 * getInstance builds a new wrapper on each call, but every wrapper reads the same file.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings, kept in one preferences file. */
public final class SharedPrefs {
    private final SharedPreferences prefs;

    private SharedPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context.getSharedPreferences("pushpole", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
