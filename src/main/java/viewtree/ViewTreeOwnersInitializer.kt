/*
 * Declares a class taking a Context that implements the imported generic Initializer of Unit and
 * has no body.
 */
package viewtree

import android.content.Context
import initialization.Initializer

class ViewTreeOwnersInitializer(context: Context) : Initializer<Unit>
