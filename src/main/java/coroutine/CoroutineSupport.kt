/*
 * Serves as both the startup ContextInitializer and the ConfigurationFactory, handing out a fresh
 * DefaultConfiguration and AppInitializer on each request. A companion object offers static
 * precondition checks and coroutine scope helpers, marked @JvmStatic so Java callers can reach
 * them without the Companion qualifier. The checks throw bare argument, state or index exceptions
 * and keep no state between calls.
 */
package coroutine

import android.content.Context
import bootstrap.AppInitializer
import config.Configuration
import config.ConfigurationFactory
import config.DefaultConfiguration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import startup.ContextInitializer
import startup.Initializer

class CoroutineSupport : ContextInitializer, ConfigurationFactory {
    override fun newConfiguration(): Configuration = DefaultConfiguration()

    companion object {
        // Adds a Job to the context when it has none
        @JvmStatic
        fun createScope(context: CoroutineContext): CoroutineScope {
            return CoroutineScope(context)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) {
                throw IllegalStateException()
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalStateException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun <T : Any?> checkNotNull(reference: T?): T {
            if (reference == null) {
                throw IllegalStateException()
            } else {
                return reference
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int): Int {
            // Valid indexes run from 0 to size minus 1: with size 3, index 2 passes and 3 throws,
            // and size 0 rejects every index.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException()
            } else {
                return index
            }
        }

        @JvmStatic
        suspend fun <T> runBlockingCoroutine(block: suspend CoroutineScope.() -> T): T {
            // coroutineScope suspends the caller until the block and all its children finish, and
            // a failing child cancels its siblings and rethrows here.
            return coroutineScope(block)
        }
    }

    override fun newFactory(context: Context): Initializer = AppInitializer(context)
}
