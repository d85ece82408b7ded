/*
 * Reads the Url field from the data_notification JSON and appends the push_id as a PushId query
 * parameter. It fetches that list URL and starts one download per array item, using a callback
 * handle read from preferences. A failed fetch returns Result.retry; otherwise every item is
 * started and the work succeeds.
 */
package work

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zalteren.downloader.DownloadStarter
import org.json.JSONArray
import org.json.JSONObject
import push.messaging.PushApiClient

/** Fetches the auto-download list named in a push's content and starts each of its downloads. */
class RetryDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Example: push_id 9 and a Url ending in /list give that Url with ?PushId=9 appended.
        val listUrl = Uri.parse(JSONObject(inputData.getString("data_notification")!!).getString("Url")).buildUpon()
            .appendQueryParameter("PushId", inputData.getString("push_id")).build().toString()
        val answer = PushApiClient().fetchUrlContent(listUrl) ?: return Result.retry()
        val callbackHandle = applicationContext.getSharedPreferences("namaashot.downloader.pref", Context.MODE_PRIVATE)
            .getLong("callback", 0)
        val downloads = JSONArray(answer)
        for (i in 0 until downloads.length()) {
            val item = downloads.getJSONObject(i)
            DownloadStarter().startDownload(
                applicationContext, callbackHandle, item.getString("categoryId"), item.getString("toolMDBId"),
                item.getString("directory"), item.getString("login"), item.getString("contentId"), item.getString("url"),
                item.getString("name"), item.getBoolean("showNotification"), item.optString("thumbUrl")
            )
        }
        return Result.success()
    }
}
