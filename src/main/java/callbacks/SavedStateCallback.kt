/*
 * Callback that a saved-state store calls after the value for its key is saved.
 */
package callbacks

interface SavedStateCallback {
    fun onValueSaved()
}
