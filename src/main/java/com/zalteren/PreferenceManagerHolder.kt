package com.zalteren

import android.content.Context
import push.PreferenceStore

class PreferenceManagerHolder {

    /**
     * Returns the shared [PreferenceStore], creating it first if there is none yet.
     */
    fun getOrCreateManager(context: Context): PreferenceStore {
        // Opens and sets the store only when none exists; otherwise the existing one is returned.
        if (PreferenceStore.getInstance() == null) {
            PreferenceStore.setInstance(
                PreferenceStoreFactory(
                    context
                ).openPreferences()
            )

        }
        // The cast throws if the instance is null at this point.
        return PreferenceStore.getInstance() as PreferenceStore
    }

    /**
     * Never creates the store; returns null until one has been set.
     */
    fun getManagerOrNull(): PreferenceStore? {
        if (PreferenceStore.getInstance() == null) {
            return null
        }
        return PreferenceStore.getInstance()
    }
}
