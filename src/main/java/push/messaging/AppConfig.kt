package push.messaging

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's registry of shared services: the FirebaseAnalytics that the app's events go to. */
class AppConfig {
    fun analytics(): FirebaseAnalytics =
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
}
