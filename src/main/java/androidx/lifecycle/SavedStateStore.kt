/*
 * Holds keyed saved state for one owner and turns it into a Bundle when asked;
 * savedStateProvider() always returns the one provider built around this store. saveState pulls a
 * fresh value from each registered provider and checks its type. It then stores the value either
 * in a MutableLiveData kept for that key or in the plain state map, and notifies that key's
 * callback. Finally it exports the plain map as parallel lists of keys and values.
 */
package androidx.lifecycle

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import android.util.SparseArray
import androidx.core.os.bundleOf
import callbacks.SavedStateCallback
import androidx.savedstate.SavedStateRegistry.SavedStateProvider
import java.io.Serializable
import java.util.ArrayList

class SavedStateStore {
    /**
     * Plain state by key; saveState writes a provider's value here when the key has no live data,
     * and exports every entry.
     */
    private val a: MutableMap<String, Bundle?> = mutableMapOf()
    /**
     * Providers by key, polled once per key on each saveState call.
     */
    private val b: MutableMap<String, SavedStateProvider> = mutableMapOf()
    /**
     * Per-key objects; an entry that is a MutableLiveData receives the saved value instead of map
     * a.
     */
    private val c: MutableMap<String, Any> = mutableMapOf()
    /**
     * Callbacks run only after the value for their key has been stored.
     */
    private val d: MutableMap<String, SavedStateCallback> = mutableMapOf()

    /**
     * Provider that hands the state of this store to the registry.
     */
    private val provider = SavedStateStoreProvider(this)

    fun savedStateProvider(): SavedStateProvider = provider

    companion object {
        /**
         * Value types that may be put into the saved state.
         */
        private val f =
            arrayOf(
                java.lang.Boolean.TYPE,
                BooleanArray::class.java,
                java.lang.Double.TYPE,
                DoubleArray::class.java,
                java.lang.Integer.TYPE,
                IntArray::class.java,
                java.lang.Long.TYPE,
                LongArray::class.java,
                String::class.java,
                Array<String>::class.java,
                Binder::class.java,
                Bundle::class.java,
                java.lang.Byte.TYPE,
                ByteArray::class.java,
                java.lang.Character.TYPE,
                CharArray::class.java,
                CharSequence::class.java,
                Array<CharSequence>::class.java,
                ArrayList::class.java,
                java.lang.Float.TYPE,
                FloatArray::class.java,
                Parcelable::class.java,
                Array<Parcelable>::class.java,
                Serializable::class.java,
                java.lang.Short.TYPE,
                ShortArray::class.java,
                SparseArray::class.java,
                Size::class.java,
                SizeF::class.java,
            )

        /**
         * Saves the current state to a [Bundle] by gathering the data of the registered
         * providers and notifying the callbacks of their keys.
         *
         * @return a [Bundle] holding the stored keys and values
         */
        @JvmStatic
        fun saveState(store: SavedStateStore): Bundle {
            // Iterates a snapshot copy, so a provider that changes b while saving cannot disturb
            // the loop.
            store.b.toMap().forEach { (key, provider) ->
                val data = provider.saveState()
                // Throws IllegalArgumentException unless the value is null or an instance of one
                // of the classes in f.
                require(data == null || f.any { it.isInstance(data) }) {
                    "Can't put value with type ${data!!::class.java} into saved state"
                }
                // The safe cast yields null for a missing entry or one that is not a
                // MutableLiveData, and either case falls back to map a.
                @Suppress("UNCHECKED_CAST")
                val liveData = store.c[key] as? MutableLiveData<Any?>
                if (liveData != null) {
                    liveData.value = data
                } else {
                    store.a[key] = data
                }
                store.d[key]?.onValueSaved()
            }

            // Both lists are read from the same map in the same order, so keys[i] pairs with
            // values[i]. For example, a = {x: b1} plus provider y returning b2 gives keys [x, y]
            // and values [b1, b2]. Values routed to live data appear here only if a already held
            // their key.
            val keys = store.a.keys.toList()
            val states = store.a.values.toList()
            return bundleOf("keys" to keys, "values" to states)
        }
    }
}
