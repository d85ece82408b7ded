package androidx.lifecycle

/**
 * Keeps the saved-state stores of a view-model store owner by key.
 */
class Z_2 : ViewModel() {
    private val storesByKey = mutableMapOf<String, SavedStateStore>()

    fun stores(): MutableMap<String, SavedStateStore> = storesByKey
}
