package androidx.lifecycle

import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * Gets the Z_2 of [owner], built by SavedStateStoresInitializer the first time.
 */
internal class SavedStateStoresLookup(private val owner: ViewModelStoreOwner) : () -> Z_2 {
    override fun invoke(): Z_2 =
        ViewModelProvider(owner, viewModelFactory { addInitializer(Z_2::class, SavedStateStoresInitializer.instance) })
            .get(Z_2::class.java)
}
