/*
 * Implements AnalyticsReporter by forwarding each call to the YandexMetrica reporter bound to the
 * given API key, first converting the plugin's own model types through Converters or
 * ECommerceConverter. No reporter is cached: every method looks one up again with
 * YandexMetrica.getReporter(context, apiKey), so the held context is the only shared state.
 * Session pause and resume, buffer flushing and the statistics switch act only on the reporter for
 * that key, not on other keys.
 */
package analytics

import android.content.Context
import com.yandex.metrica.YandexMetrica
import metrica.AdRevenue
import metrica.AnalyticsReporter
import metrica.ECommerce
import metrica.ErrorEvent
import metrica.Revenue
import metrica.UserProfile

/**
 * The context is kept only so each call can repeat the reporter lookup for whatever key it is
 * given.
 */
class MetricaReporter(private val context: Context) : AnalyticsReporter {

    override fun reportAdRevenue(apiKey: String, adRevenue: AdRevenue) {
        YandexMetrica.getReporter(context, apiKey).reportAdRevenue(Converters.toAdRevenue(adRevenue))
    }

    override fun sendEventsBuffer(apiKey: String) {
        val reporter = YandexMetrica.getReporter(context, apiKey)
        reporter.sendEventsBuffer()
    }

    override fun reportPluginError(apiKey: String, error: ErrorEvent, message: String) {
        val reporter = YandexMetrica.getReporter(context, apiKey)
        val pluginError = Converters.toPluginError(error)
        reporter.pluginExtension.reportError(pluginError, message)
    }

    override fun setStatisticsSending(apiKey: String, enabled: Boolean) {
        YandexMetrica.getReporter(context, apiKey).setStatisticsSending(enabled)
    }

    override fun reportUserProfile(apiKey: String, profile: UserProfile) {
        YandexMetrica.getReporter(context, apiKey).reportUserProfile(Converters.toUserProfile(profile))
    }

    /**
     * Unlike reportPluginError, the plugin extension takes the id first, then the message, then
     * the error.
     */
    override fun reportNamedPluginError(apiKey: String, id: String, error: ErrorEvent?, message: String) {
        val reporter = YandexMetrica.getReporter(context, apiKey)
        // A null error stays null, so the named error is sent with just its id and message.
        val pluginError = if (error != null) Converters.toPluginError(error) else null
        reporter.pluginExtension.reportError(id, message, pluginError)
    }

    /**
     * A null id is passed through unchanged rather than being skipped.
     */
    override fun setUserProfileId(apiKey: String, userProfileId: String?) {
        val reporter = YandexMetrica.getReporter(context, apiKey)
        reporter.setUserProfileID(userProfileId)
    }

    override fun reportUnhandledException(apiKey: String, error: ErrorEvent) {
        YandexMetrica.getReporter(context, apiKey).pluginExtension.reportUnhandledException(Converters.toPluginError(error))
    }

    override fun reportECommerce(apiKey: String, eCommerce: ECommerce) {
        // The converter may yield null; the event is then dropped without a reporter lookup or any
        // error.
        val event = ECommerceConverter.toECommerceEvent(eCommerce) ?: return
        YandexMetrica.getReporter(context, apiKey).reportECommerce(event)
    }

    /**
     * The value string is forwarded unchanged as the event's second argument, next to the name.
     */
    override fun reportEventWithName(apiKey: String, name: String, value: String) {
        YandexMetrica.getReporter(context, apiKey).reportEvent(name, value)
    }

    override fun resumeSession(apiKey: String) {
        YandexMetrica.getReporter(context, apiKey).resumeSession()
    }

    override fun reportRevenue(apiKey: String, revenue: Revenue) {
        YandexMetrica.getReporter(context, apiKey).reportRevenue(Converters.toRevenue(revenue))
    }

    override fun pauseSession(apiKey: String) {
        YandexMetrica.getReporter(context, apiKey).pauseSession()
    }

    override fun reportEvent(apiKey: String, eventName: String) {
        YandexMetrica.getReporter(context, apiKey).reportEvent(eventName)
    }
}
