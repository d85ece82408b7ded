/*
 * Gives lazy access to the process-wide PreferenceStore.instance. getOrCreateManager opens it on
 * first use, while getManagerOrNull only reads it and returns null until some caller has created
 * it.
 */
package com.zalteren

import android.content.Context
import push.messaging.PreferenceStore
import com.zalteren.PreferenceStore as PreferenceStoreFactory

class PreferenceManagerHolder {

    /**
     * Returns the shared [PreferenceStore], creating it first if there is none yet.
     */
    fun getOrCreateManager(context: Context): PreferenceStore {
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance =
                PreferenceStoreFactory(
                    context
                ).openPreferences()

        }
        return PreferenceStore.instance as PreferenceStore
    }

    fun getManagerOrNull(): PreferenceStore? {
        if (PreferenceStore.instance == null) {
            return null
        }
        return PreferenceStore.instance
    }
}
