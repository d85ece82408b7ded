/*
 * Stores a SavedStateRegistryOwner, or null to clear it, in the view's owner tag.
 */
package app.savedstate.ext

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

fun View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
