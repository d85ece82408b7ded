/*
 * Registers a handler on a fixed message channel when the plugin is attached, so each message from
 * the UI passes through a result forwarder to a reporter built on the application context;
 * detaching removes the handler and drops the channel.
 */
package analytics

import io.flutter.plugin.common.BasicMessageChannel
import player.plugin.ResultForwarder
import player.registrar.PluginBinding
import player.registrar.PluginLifecycle

/** Takes the UI's AppMetrica reports on [CHANNEL] while attached. */
class AnalyticsPlugin : PluginLifecycle {
    private var channel: BasicMessageChannel? = null

    override fun onAttached(binding: PluginBinding) {
        channel = BasicMessageChannel(binding.binaryMessenger, CHANNEL).also {
            it.setMessageHandler(ResultForwarder(MetricaReporter(binding.applicationContext)))
        }
    }

    override fun onDetached(binding: PluginBinding) {
        channel?.setMessageHandler(null)
        channel = null
    }

    companion object {
        const val CHANNEL = "com.filmeno/appmetrica"
    }
}
