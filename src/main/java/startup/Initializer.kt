/*
 * Declares an empty Initializer type and a ContextInitializer that builds one from a Context.
 */
package startup

import android.content.Context

interface Initializer

interface ContextInitializer {
    fun newFactory(context: Context): Initializer
}
