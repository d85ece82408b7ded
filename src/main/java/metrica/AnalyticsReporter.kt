/*
 * Declares the calls an implementation must accept. Every one takes the apiKey first, followed by
 * plain strings or one of the package's data classes. The session calls, resumeSession and
 * pauseSession, take only the key, as does sendEventsBuffer.
 */
package metrica

/**
 * What the UI asks of AppMetrica; each call goes to the reporter of the apiKey given.
 */
interface AnalyticsReporter {
    fun reportEvent(apiKey: String, eventName: String)
    fun reportEventWithName(apiKey: String, name: String, value: String)
    fun reportRevenue(apiKey: String, revenue: Revenue)
    fun reportAdRevenue(apiKey: String, adRevenue: AdRevenue)
    fun reportUserProfile(apiKey: String, profile: UserProfile)
    fun setUserProfileId(apiKey: String, userProfileId: String?)
    fun reportECommerce(apiKey: String, eCommerce: ECommerce)
    fun reportPluginError(apiKey: String, error: ErrorEvent, message: String)
    /**
     * Unlike reportPluginError, the error may be null here, so an id and a message can be reported
     * without details.
     */
    fun reportNamedPluginError(apiKey: String, id: String, error: ErrorEvent?, message: String)
    fun reportUnhandledException(apiKey: String, error: ErrorEvent)
    fun setStatisticsSending(apiKey: String, enabled: Boolean)
    fun resumeSession(apiKey: String)
    fun pauseSession(apiKey: String)
    fun sendEventsBuffer(apiKey: String)
}
