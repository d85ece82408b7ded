@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import android.content.Context
import android.view.View
import androidx.lifecycle.viewmodel.R
import initialization.ContextInitializer
import initialization.Initializer
import viewtree.ViewTreeOwnersInitializer

class LifecycleSupport : ContextInitializer {
    override fun create(
        context: Context,
    ): Initializer<*> {
        // Each call returns a new initializer for the given context.
        return ViewTreeOwnersInitializer(context)
    }

    companion object {
        /**
         * Wraps [exception] into a failed result value.
         */
        @JvmStatic
        fun failure(exception: Throwable): Any {
            // The failure is returned as Any and is meant to be checked with throwOnFailure.
            return createFailure(exception)
        }

        @JvmStatic
        fun setViewTreeViewModelStoreOwner(view: View, viewModelStoreOwner: ViewModelStoreOwner?) {
            // Stores the owner as a view tag for view tree lookups; passing null clears it.
            view.setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner)
        }

        /**
         * Throws the exception held by [value] if it is a failed result.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            // Any other value, including null, returns without throwing.
            if (value is Result.Failure) {
                throw value.exception
            }
        }
    }
}
