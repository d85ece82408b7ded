package push.messaging

import com.google.firebase.analytics.FirebaseAnalytics
import f3.A_2
import f3.B_2
import f3.w_2

object AnalyticsMethodHandler : A_2 {
    /**
     * Method names other than the three handled return before "Success" is sent.
     */
    override fun i(call: w_2, result: B_2) {
        if (call.a == "sendLog") {
            val log = call.a<String>("log")
            // A null log ends the call here, without the success reply.
            if (log == null) {
                result.b("invalid_data ", "Log is null!", null)
                return
            }
        } else if (call.a == "sendLogStackTrace") {
            val message = call.a<String>("message")
            val stackTrace = call.a<String>("stackTrace")
        } else if (call.a == "firebase") {
            val args = call.b
            var key = ""
            var params = mapOf<String, String>()
            // Non-HashMap arguments leave key empty, so nothing is logged but "Success" is still
            // sent.
            if (args is HashMap<*, *>) {
                args.entries.forEach { entry ->
                    if (entry.key == "key") {
                        // A null "key" value throws NullPointerException.
                        key = entry.value!!.toString()
                    }
                    if (entry.key == "params") {
                        if (entry.value is HashMap<*, *>) {
                            // This cast is unchecked. Every value must be a String, or iterating
                            // below throws ClassCastException.
                            params = entry.value as Map<String, String>
                        }
                    }
                }
            }
            if (key.isNotEmpty()) {
                val analytics: FirebaseAnalytics = I1.a_2.a()
                val bundleBuilder = I1.b_2()
                // Empty parameter values are not logged
                for ((paramName, value) in params) {
                    if (value.isNotEmpty()) {
                        bundleBuilder.b(paramName, value)
                    }
                }
                analytics.a(key, bundleBuilder.a())
            }
        } else {
            return
        }
        result.a("Success")
    }
}
