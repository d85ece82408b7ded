/*
 * Forwards push broadcasts to Flutter. Intents whose action is the package name plus
 * ".ReceivePush" have their "data" extra parsed and sent through the channel as a JSON string,
 * without waiting for a reply.
 */
package push.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONObject

class PushReceiver(private val handler: MethodChannel) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getAction() ?: ""
        if (action == context.packageName + ".ReceivePush") {
            val data = JSONObject()
            // Parse the intent's 'data' extra if present
            try {
                val dataExtra = intent.getStringExtra("data")
                // org.json drops a key put with null, so a missing extra sends "{}", as does a
                // parse failure.
                data.put("data", if (dataExtra != null) JSONObject(dataExtra) else null)
            } catch (e: JSONException) {
                System.out.println("Failed to parse notification")
            }
            this.handler.invokeMethod("Funofilm#onNotificationReceived", data.toString(), null)
        }
    }


}
