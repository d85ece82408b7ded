package app.savedstate.ext

import C.g_2
import android.view.View
import androidx.savedstate.R

fun View.setViewTreeSavedStateOwner(owner: g_2?) {
    // Passing null clears the owner stored under this tag.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
