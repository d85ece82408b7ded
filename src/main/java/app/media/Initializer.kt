/*
 * Declares a marker initializer, a factory building one from a context, and a handler for events
 * and action messages.
 */
package app.media

import android.content.Context

interface Initializer

interface ContextInitializer {
    fun createInitializer(context: Context): Initializer
}

interface ResultHandler {
    fun onEvent(event: Event)

    fun onMessage(message: ActionMessage)
}
