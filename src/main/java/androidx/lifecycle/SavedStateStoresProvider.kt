/*
 * Builds one Bundle for a SavedStateRegistry from the stores listed by a lazily resolved Z_2. That
 * Bundle is merged with state that was restored under a fixed key. performRestore() consumes the
 * restored state and must run before saveState() if those entries are to be carried over.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

class SavedStateStoresProvider(
    savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner,
) : SavedStateProvider {
    private var b = false
    private var c: Bundle? = null
    private val a: SavedStateRegistry = savedStateRegistry
    private val d: Lazy<Z_2> = lazy(SavedStateStoresLookup(viewModelStoreOwner))

    override fun saveState(): Bundle {
        val bundle = Bundle()
        c?.let { bundle.putAll(it) }
        for ((key, handle) in d.value.stores()) {
            val savedState = handle.savedStateProvider().saveState()
            // Stores that return Bundle.EMPTY are left out, and any store bundle replaces a
            // restored entry with the same key.
            if (savedState != Bundle.EMPTY) {
                bundle.putBundle(key, savedState)
            }
        }
        // Clearing the flag lets the next performRestore() consume restored state again.
        b = false
        return bundle
    }

    fun performRestore() {
        if (!b) {
            c = a.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
            b = true
            // Forces creation of the lazily built view model.
            d.value
        }
    }
}
