/*
 * Wraps one SharedPreferences file that holds push state. Because the preferences and editor live
 * in the companion, each new instance repoints every existing instance to the file it opened.
 * Writes go through apply, which updates memory at once and writes to disk in the background.
 */
package push.messaging

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.zalteren.PreferenceManagerHolder

@SuppressLint("CommitPrefEdits")
class PreferenceStore(context: Context, name: String, privateMode: Int) {

    // The preferences and editor are shared by all instances
    init {
        preferences = context.getSharedPreferences(name, privateMode)
        editor = preferences.edit()
    }

    fun putString(prefName: String, value: String) {
        editor.putString(prefName, value).apply()
    }

    fun putBoolean(prefName: String, value: Boolean) {
        editor.putBoolean(prefName, value).apply()
    }

    fun getBoolean(prefName: String): Boolean {
        return preferences.getBoolean(prefName, false)
    }

    fun getString(prefName: String): String? {
        // A missing key reads as an empty string, not null.
        return preferences.getString(prefName, "")
    }

    fun clearResendCheck() {
        editor.remove("push_notification_check_data_again").apply()
    }

    companion object {
        private lateinit var preferences: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor

        @JvmStatic
        var instance: PreferenceStore? = null

        @JvmField
        val logger = PreferenceManagerHolder()
    }
}
