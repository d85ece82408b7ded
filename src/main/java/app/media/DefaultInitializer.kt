/*
 * An Initializer whose constructor takes a context and declares no members.
 */
package app.media

import android.content.Context

class DefaultInitializer(context: Context) : Initializer
