/*
 * An Initializer and ResultHandler whose callbacks do nothing, with static helpers that pick the
 * first non-null of two values and attach one throwable to another as suppressed, through the
 * internal IMPLEMENTATIONS object this suppression reaches.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media.compat

import android.content.Context
import app.media.ActionMessage
import app.media.Event
import app.media.Initializer
import app.media.ResultHandler
import kotlin.internal.IMPLEMENTATIONS

class ExceptionHelper(context: Context) : Initializer, ResultHandler {

    override fun onEvent(event: Event) {}

    override fun onMessage(message: ActionMessage) {}

    companion object {

        /**
         * 寻找第一个不是null的对象，如果都为null就返回null
         *
         * @param first the first argument.
         * @param second the second argument.
         */
        @JvmStatic
        public fun <T> firstNonNull(first: T?, second: T?): T? {
            return first ?: second
        }

        /**
         * 新增 Throwable。如果两个指向的是同一个对象就不合并。
         */
        @JvmStatic
        public fun addSuppressedException(tree: Throwable, leaf: Throwable) {
            // Compares by identity, because a throwable cannot suppress itself and addSuppressed
            // would throw.
            if (tree !== leaf) {
                IMPLEMENTATIONS.addSuppressed(tree, leaf)
            }
        }
    }
}
