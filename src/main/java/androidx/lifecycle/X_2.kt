package androidx.lifecycle

import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * Gets the Z_2 of [owner], built by V_2 the first time.
 */
internal class X_2(private val owner: ViewModelStoreOwner) : () -> Z_2 {
    override fun invoke(): Z_2 =
        ViewModelProvider(owner, viewModelFactory { addInitializer(Z_2::class, V_2.a) })
            .get(Z_2::class.java)
}
