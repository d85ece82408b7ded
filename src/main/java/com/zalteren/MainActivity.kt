/*
 * Hosts the Flutter UI and wires native push and analytics code into it. configureFlutterEngine
 * registers plugins and two method channels. onResume and onPause register and unregister a push
 * broadcast receiver bound to the push channel, and both do nothing until the engine has been
 * configured. onCreate opens the shared preference store, restarts a pending token resend and
 * replays stored push data.
 */
package com.zalteren

import activity.FlutterActivityBase
import analytics.AnalyticsPlugin
import android.content.IntentFilter
import android.os.Bundle
import com.zalteren.downloader.DownloadPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONObject
import push.messaging.AnalyticsMethodHandler
import push.messaging.PreferenceStore
import push.messaging.PushDataHandler
import push.messaging.PushReceiver
import push.messaging.TokenResendRunnable

class MainActivity : FlutterActivityBase() {

    private lateinit var channelPushpol: MethodChannel
    private var pushReceiver: PushReceiver? = null

    private val sentryChannel: String = "com.filmeno/sentry"
    private val pushChannel: String = "com.filmeno/pushnotificaiton"

    override fun onPause() {
        if (::channelPushpol.isInitialized) {
            pushReceiver?.let { unregisterReceiver(it) }
        }
        super.onPause()

    }

    override fun onResume() {
        // Reading channelPushpol before configureFlutterEngine assigns it would throw
        // UninitializedPropertyAccessException, hence the check; each resume builds a new
        // receiver.
        if (::channelPushpol.isInitialized) {
            val filter = IntentFilter()
            // The action is qualified by the package name, so for com.example it is
            // com.example.ReceivePush.
            filter.addAction(packageName + ".ReceivePush")
            pushReceiver = PushReceiver(channelPushpol)

            registerReceiver(
                pushReceiver,
                filter
            )
        }
        super.onResume()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.getPlugins().add(DownloadPlugin())
        flutterEngine.getPlugins().add(AnalyticsPlugin())

        val channelSentry = MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), sentryChannel)
        channelSentry.setMethodCallHandler(AnalyticsMethodHandler)

        // The receiver built in onResume forwards to this channel, so it must be assigned first.
        channelPushpol = MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), pushChannel)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val holder = PreferenceStore.logger
        // Creates the shared store if needed, so the later getManagerOrNull calls in this method
        // return it.
        holder.getOrCreateManager(applicationContext)

        val needToResendToken = holder.getManagerOrNull()
            ?.getBoolean("need_to_resend_token")
        val firebaseToken =
            holder.getManagerOrNull()?.getString("token_firebase")

        // The resend runs on a new thread only when the flag is true and a token was stored.
        if (needToResendToken == true && firebaseToken != null) {
            val tokenResender = TokenResendRunnable(firebaseToken, holder.getManagerOrNull())
            val thread = Thread(tokenResender)
            thread.start()
        }

        val data = holder.getManagerOrNull()?.getString("push_notification_data")
        val pushNotificationCheckData = holder.getManagerOrNull()
            ?.getBoolean("push_notification_check_data_again")

        // Stored push data is replayed only when the check flag is set and the data is non-empty;
        // JSONObject throws JSONException on malformed text.
        if (pushNotificationCheckData == true && !data.isNullOrEmpty()) {
            val pushDataHandler = PushDataHandler()
            val dataStr = JSONObject(data)
            pushDataHandler.handlePushData(dataStr, applicationContext)
            holder.getManagerOrNull()?.clearResendCheck()
        }


    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
