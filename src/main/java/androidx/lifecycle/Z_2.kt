package androidx.lifecycle

/**
 * Keeps the saved-state handles of a view-model store owner by key.
 */
class Z_2 : ViewModel() {
    private val a = mutableMapOf<String, Q_2>()

    fun d(): MutableMap<String, Q_2> = a
}
