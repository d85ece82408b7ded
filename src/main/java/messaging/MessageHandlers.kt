/*
 * Decodes each channel message into one AnalyticsReporter call and always replies, so the sender
 * never waits without an answer. onMessage catches runtime failures from decoding or from the
 * call, and call dispatches on the method name, unpacking each argument map with the small casting
 * helpers.
 */
package messaging

import io.flutter.plugin.common.BasicMessageChannel
import metrica.AdRevenue
import metrica.AnalyticsReporter
import metrica.ECommerce
import metrica.ErrorEvent
import metrica.Revenue
import metrica.UserProfile

/**
 * A message is a list: the AnalyticsReporter method's name, then its arguments, each value type
 * as a map of its fields. The reply is a map with "result", or with "error" when the call fails.
 */
object MessageHandlers {
    @JvmStatic
    fun onMessage(api: AnalyticsReporter, message: Any?, reply: BasicMessageChannel.Reply) {
        reply.reply(
            try {
                // A message that is not a list, or a list that is too short, throws a runtime
                // exception here, which becomes an error reply.
                call(api, message as List<*>)
                mapOf("result" to null)
            } catch (e: RuntimeException) {
                // The error text is the exception's toString, for example
                // "java.lang.IllegalArgumentException: No method x".
                mapOf("error" to e.toString())
            }
        )
    }

    private fun call(api: AnalyticsReporter, m: List<*>) {
        // The second element is passed as the first argument of every reporter method.
        val key = m[1] as String
        when (m[0]) {
            "reportEvent" -> api.reportEvent(key, m[2] as String)
            "reportEventWithName" -> api.reportEventWithName(key, m[2] as String, m[3] as String)
            "reportRevenue" -> fields(m[2]).let { api.reportRevenue(key, Revenue(number(it["amount"]), it["currency"] as String)) }
            "reportAdRevenue" -> fields(m[2]).let { api.reportAdRevenue(key, AdRevenue(number(it["amount"]), it["currency"] as String)) }
            "reportUserProfile" -> api.reportUserProfile(key, UserProfile(fields(fields(m[2])["attributes"])))
            "setUserProfileId" -> api.setUserProfileId(key, m[2] as String?)
            "reportECommerce" -> fields(m[2]).let {
                api.reportECommerce(key, ECommerce(it["type"] as String, it["product"] as String, number(it["price"])))
            }
            "reportPluginError" -> api.reportPluginError(key, error(m[2])!!, m[3] as String)
            "reportNamedPluginError" -> api.reportNamedPluginError(key, m[2] as String, error(m[3]), m[4] as String)
            "reportUnhandledException" -> api.reportUnhandledException(key, error(m[2])!!)
            "setStatisticsSending" -> api.setStatisticsSending(key, m[2] as Boolean)
            "resumeSession" -> api.resumeSession(key)
            "pauseSession" -> api.pauseSession(key)
            "sendEventsBuffer" -> api.sendEventsBuffer(key)
            else -> throw IllegalArgumentException("No method ${m[0]}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun fields(value: Any?) = value as Map<String, Any?>

    /**
     * Accepts any Number, so an integer 5 from the UI becomes 5.0.
     */
    private fun number(value: Any?) = (value as Number).toDouble()

    /**
     * Returns null for a null value; a map without "message" or "stackTrace" fails the String
     * cast.
     */
    private fun error(value: Any?) = value?.let { ErrorEvent(fields(it)["message"] as String, fields(it)["stackTrace"] as String) }
}
