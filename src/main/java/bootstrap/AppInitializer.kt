/*
 * A startup Initializer whose constructor takes a context and declares no members.
 */
package bootstrap

import android.content.Context
import startup.Initializer

class AppInitializer(context: Context) : Initializer
