package g2

import android.content.Context
import m2.ActionMessage
import n2.Event

interface Initializer

interface ContextInitializer {
    fun createInitializer(context: Context): Initializer
}

interface ResultHandler {
    fun onEvent(event: Event)

    fun onMessage(message: ActionMessage)
}
