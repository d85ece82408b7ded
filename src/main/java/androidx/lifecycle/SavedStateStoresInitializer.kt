/*
 * Builds a new Z_2 on each call and ignores the given CreationExtras; instance is the shared
 * factory.
 */
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

internal class SavedStateStoresInitializer : (CreationExtras) -> Z_2 {
    override fun invoke(
        initializer: CreationExtras
    ): Z_2 {
        return Z_2()
    }

    companion object {
        @JvmField
        val instance = SavedStateStoresInitializer()
    }
}
