/*
 * Declares a typed initializer marker and a factory that builds one from a context.
 */
package initialization

import android.content.Context

interface Initializer<T>

interface ContextInitializer {
    fun create(context: Context): Initializer<*>
}
