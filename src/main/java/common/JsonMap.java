/*
 * Wraps a JSONObject so that callers can put and read values without handling JSONException;
 * toJsonObject returns the same live object, not a copy.
 */
package common;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object whose puts take no checked exception. */
public final class JsonMap {
    private final JSONObject json = new JSONObject();

    public void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A JSONException, as for a null key, is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    public void putInt(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        // Returns the default when the key is absent or its value is not a number; a numeric
        // string such as "5" gives 5.
        return json.optInt(key, defaultValue);
    }

    public JSONObject toJsonObject() {
        return json;
    }
}
