/*
 * Routes a push payload by its "Type" field: "AutoDownload" schedules a download through
 * WorkScheduler, "OpenUrl" shows a notification, and other types are ignored. "Content" holds a
 * string, and for "OpenUrl" that string is itself JSON.
 */
package push.messaging

import android.content.Context
import org.json.JSONObject
import work.WorkScheduler

class PushDataHandler() {
    private fun showNotificationFromJson(context: Context, contentJson: String) {
        val jsonObj = JSONObject(contentJson)
        // Title, Description and Url must be present or getString throws; the two image fields are
        // optional and become null.
        val title = jsonObj.getString("Title")
        val description = jsonObj.getString("Description")
        val url = jsonObj.getString("Url")
        val smallImage = if (jsonObj.has("LargeIcon")) {
            jsonObj.getString("LargeIcon")
        } else {
            null
        }
        val bigImage = if (jsonObj.has("BigPicture")) {
            jsonObj.getString("BigPicture")
        } else {
            null
        }
        val notificationBuilder = NotificationBuilder()
        notificationBuilder.showNotification(context, title, description, url, smallImage, bigImage)
    }

    fun handlePushData(json: JSONObject, context: Context) {
        try {
            val content = json.getString("Content")
            val type = json.getString("Type")
            // PushId stays empty when the payload has none.
            var pushId = ""
            if (json.has("PushId")) {
                pushId = json.getString("PushId")
            }
            if (type == "AutoDownload") {
                val workHandler = WorkScheduler()
                workHandler.scheduleRetryDownload(context, content, pushId)
            } else if (type == "OpenUrl") {
                showNotificationFromJson(context, content)
            }
        } catch (e: Exception) {
            println(e)
        }
    }
}
