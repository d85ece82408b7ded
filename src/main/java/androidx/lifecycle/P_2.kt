package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

/**
 * Hands the state of [store] to the registry.
 */
internal class P_2(private val store: Q_2) : SavedStateProvider {
    override fun saveState(): Bundle = Q_2.a(store)
}
