/*
 * Bridges Flutter method calls to analytics back ends. "sendLog" and "sendLogStackTrace" turn a
 * string into a Throwable that is reported to AppMetrica. "firebase" turns a key plus string
 * parameters into a Firebase event. Each handled branch falls through to the single success reply
 * at the end.
 */
package push.messaging

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.yandex.metrica.YandexMetrica
import com.zalteren.App
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodCallHandler
import io.flutter.plugin.common.Result

object AnalyticsMethodHandler : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "sendLog") {
            // A missing "log" argument is answered with an error and returns before the success
            // reply.
            val log = call.argument<String>("log")
            if (log == null) {
                result.error("invalid_data ", "Log is null!", null)
                return
            }
            YandexMetrica.reportUnhandledException(Throwable(log))
        } else if (call.method == "sendLogStackTrace") {
            val message = call.argument<String>("message")
            val stackTrace = call.argument<String>("stackTrace")
            // Neither argument is checked, so a missing one appears as the text "null" in the
            // reported message.
            YandexMetrica.reportUnhandledException(Throwable("$message\n$stackTrace"))
        } else if (call.method == "firebase") {
            val args = call.arguments
            var key = ""
            var params = mapOf<String, String>()
            // If the arguments are not a map, key stays empty, so no event is logged but success
            // is still returned.
            if (args is HashMap<*, *>) {
                args.entries.forEach { entry ->
                    if (entry.key == "key") {
                        key = entry.value!!.toString()
                    }
                    if (entry.key == "params") {
                        if (entry.value is HashMap<*, *>) {
                            params = entry.value as Map<String, String>
                        }
                    }
                }
            }
            if (key.isNotEmpty()) {
                val analytics: FirebaseAnalytics = App.registry.analytics()
                val bundleBuilder = Bundle()
                // Empty parameter values are not logged
                for ((paramName, value) in params) {
                    if (value.isNotEmpty()) {
                        bundleBuilder.putString(paramName, value)
                    }
                }
                analytics.logEvent(key, bundleBuilder)
            }
        } else {
            return
        }
        result.success("Success")
    }
}
