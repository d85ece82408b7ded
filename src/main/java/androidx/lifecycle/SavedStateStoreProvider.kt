package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

/**
 * Hands the state of [store] to the registry.
 */
internal class SavedStateStoreProvider(private val store: SavedStateStore) : SavedStateProvider {
    override fun saveState(): Bundle = SavedStateStore.saveState(store)
}
