package h2

import android.content.Context
import g2.Initializer

class DefaultInitializer(context: Context) : Initializer
