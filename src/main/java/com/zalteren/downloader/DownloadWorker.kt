/*
 * Runs one download as a background job. It looks up the task by content id, opens an HTTP
 * connection, and resumes from the partial file's length when asked. It then streams the body into
 * the saved folder, recording progress in the task store and posting updates to the UI's
 * background engine. It can show a notification with a pause action, handled by a receiver that
 * lives only for the transfer. The final status decides the job result: only failure (4) fails the
 * job.
 */
package com.zalteren.downloader

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.download.DownloadDatabase
import app.download.FileOpener
import com.zalteren.R
import io.flutter.plugin.common.MethodChannel
import io.flutter.embedding.engine.FlutterEngine
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** Downloads one file into its saved folder, keeping its task row and the UI's background side up to date. */
class DownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Stays null when no background engine exists, and report() then skips posting to the UI.
     */
    @JvmField
    var channel: MethodChannel? = null
    /**
     * These three are set at the start of doWork and must be set before report() runs.
     */
    lateinit var dao: DownloadDao
    lateinit var contentId: String
    lateinit var workId: String
    private var notificationId = 0

    override fun doWork(): Result {
        val context = applicationContext
        // A missing content_id throws here, before anything is registered or opened.
        contentId = inputData.getString("content_id")!!
        workId = id.toString()
        dao = DownloadDao(DownloadDatabase.getInstance(context))
        // No row exists yet for this content id, so the job asks to be retried instead of failing.
        val task = dao.getByContentId(contentId) ?: return Result.retry()
        notificationId = task.id
        // Must run before the first report so the channel is already set.
        startBackgroundChannel(context)
        val url = inputData.getString("url")!!
        val savedDir = inputData.getString("saved_file")
        var fileName = inputData.getString("file_name")
        val showNotification = inputData.getBoolean("show_notification", false)
        val debug = inputData.getBoolean("debug", false)
        // The work id in the action means a pause broadcast reaches only this job's receiver.
        val pauseAction = "${context.packageName}.PAUSE_DOWNLOAD.$workId"
        val pauseReceiver = PauseDownloadReceiver(this)
        context.registerReceiver(pauseReceiver, IntentFilter(pauseAction))
        // setPackage keeps the broadcast inside the app; the request code keeps each task's intent
        // apart.
        val pause = PendingIntent.getBroadcast(context, notificationId, Intent(pauseAction).setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Starts as Failed, so an exception or any response other than 200 or 206 ends the job as
        // a failure.
        var status = 4
        // Starts from the stored percent, so a resumed download reports only when the percent
        // changes.
        var progress = task.progress
        var current = 0L
        var total = 0L
        var speed = 0L
        var file: File? = null
        var connection: HttpURLConnection? = null
        try {
            // Resumes only when asked and the name is known: with 4000 bytes already on disk, the
            // request asks for bytes from 4000 on.
            var offset = if (inputData.getBoolean("is_resume", false) && fileName != null) File(savedDir, fileName).length() else 0L
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            val headers = inputData.getString("headers")
            if (!headers.isNullOrEmpty()) {
                val json = JSONObject(headers)
                json.keys().forEach { connection.setRequestProperty(it, json.getString(it)) }
            }
            if (offset > 0) connection.setRequestProperty("Range", "bytes=$offset-")
            val code = connection.responseCode
            if (debug) Log.d(TAG, "$url answered $code")
            // A 200 means the server ignored the range, so the offset is reset and the file is
            // overwritten, not appended.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                if (code == HttpURLConnection.HTTP_OK) offset = 0
                if (fileName == null) {
                    // Takes the name from Content-Disposition, so 'attachment; filename="a.mp4"'
                    // gives a.mp4; otherwise it uses the last path segment of the final URL.
                    fileName = Regex("filename=\"?([^\";]+)").find(connection.getHeaderField("Content-Disposition") ?: "")
                        ?.groupValues?.get(1) ?: File(connection.url.path).name
                }
                // Drops parameters, so "text/plain; charset=utf-8" becomes "text/plain".
                val mimeType = connection.contentType?.substringBefore(';')
                dao.updateFileInfo(fileName, mimeType, contentId)
                val target = File(savedDir, fileName!!)
                file = target
                val length = connection.contentLengthLong
                // An unknown length (-1) gives a total of 0, which keeps the percent at 0;
                // otherwise 4000 already on disk plus 6000 still to come gives 10000.
                total = if (length < 0) 0 else offset + length
                current = offset
                val start = System.currentTimeMillis()
                var done = false
                connection.inputStream.use { input ->
                    FileOutputStream(target, offset > 0).use { output ->
                        val buffer = ByteArray(8192)
                        // isStopped is checked between reads; stopping leaves done false.
                        while (!isStopped) {
                            val n = input.read(buffer)
                            if (n < 0) {
                                done = true
                                break
                            }
                            output.write(buffer, 0, n)
                            current += n
                            // Bytes per second for this run only, without the resumed offset:
                            // 500000 bytes in 2000 ms gives 250000. maxOf avoids division by zero
                            // in the first millisecond.
                            speed = (current - offset) * 1000 / maxOf(1L, System.currentTimeMillis() - start)
                            val percent = if (total > 0) (current * 100 / total).toInt() else 0
                            // Reporting only on a change of percent limits updates to about one
                            // per percent instead of one per 8 KB read.
                            if (percent != progress) {
                                progress = percent
                                report(2, progress, current, total, speed)
                                if (showNotification) notify(fileName!!, 2, progress, pause, null)
                            }
                        }
                    }
                }
                // End of stream gives Complete (3). A stop gives Paused (6) if the row, read again
                // now, is resumable, and Canceled (5) otherwise.
                status = if (done) 3 else if (dao.getByContentId(contentId)?.resumable == true) 6 else 5
                if (status == 3) {
                    progress = 100
                    if (inputData.getBoolean("save_in_public_storage", false)) {
                        // Copies into the public Downloads folder and overwrites a file of the
                        // same name; the private copy stays.
                        target.copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName!!), true)
                    }
                }
            }
        } catch (e: Exception) {
            // If the copy above throws, the status is already 3, so the download still counts as
            // complete.
            if (debug) Log.d(TAG, "$url failed", e)
        } finally {
            // Runs on every path, so the receiver is never left registered after the transfer.
            connection?.disconnect()
            context.unregisterReceiver(pauseReceiver)
        }
        // The final state is always stored and posted, even after a failure.
        report(status, progress, current, total, speed)
        if (showNotification) {
            // file is set on every path that reaches status 3, so the !! holds here.
            val open = if (status == 3 && inputData.getBoolean("open_file_from_notification", false)) {
                FileOpener.getViewIntent(context, file!!.path, dao.getByContentId(contentId)?.mimeType)?.let {
                    PendingIntent.getActivity(context, notificationId, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                }
            } else null
            // A canceled download's notification is removed; other states show their final text.
            if (status == 5) NotificationManagerCompat.from(context).cancel(notificationId)
            else notify(fileName ?: url, status, progress, null, open)
        }
        if (debug) Log.d(TAG, "$url ended with status $status")
        // Paused and canceled count as success, so the job is not run again.
        return if (status == 4) Result.failure() else Result.success()
    }

    /**
     * Writes to the store first, then posts the callback handle, work id, status and progress on
     * the main thread, where Flutter channel calls must run.
     */
    private fun report(status: Int, progress: Int, current: Long, total: Long, speed: Long) {
        dao.updateProgress(contentId, status, progress, current, total, speed)
        if (channel != null) {
            Handler(Looper.getMainLooper()).post(DownloadRunnable(this, listOf(inputData.getLong("callback_handle", 0), workId, status, progress)))
        }
    }

    /**
     * The channel is created on every call; creating an existing channel id again does not make a
     * second one.
     */
    private fun notify(title: String, status: Int, progress: Int, pause: PendingIntent?, open: PendingIntent?) {
        val manager = NotificationManagerCompat.from(applicationContext)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName("Downloads").build()
        )
        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(STATUS_TEXT[status])
            .setOnlyAlertOnce(true)
            .setAutoCancel(status != 2)
            .setContentIntent(open)
        // Only a running download is ongoing and shows a bar and a Pause action; other states
        // clear when tapped.
        if (status == 2) builder.setOngoing(true).setProgress(100, progress, false).addAction(0, "Pause", pause)
        manager.notify(notificationId, builder.build())
    }

    private fun startBackgroundChannel(context: Context) {
        // Locking on the class lets concurrent workers create at most one shared engine.
        synchronized(DownloadWorker::class.java) {
            if (backgroundEngine == null && context.getSharedPreferences("namaashot.downloader.pref", Context.MODE_PRIVATE)
                    .getLong("callback_dispatcher_handle_key", 0) != 0L) {
                backgroundEngine = FlutterEngine(context)
            }
        }
        // Each worker opens its own channel over the shared engine.
        backgroundEngine?.let { channel = MethodChannel(it.dartExecutor.binaryMessenger, "namaashot/downloader_background") }
    }

    companion object {
        private const val TAG = "DownloadWorker"
        private const val CHANNEL_ID = "downloads"
        /**
         * Indexed by status code; index 0 is not a status.
         */
        private val STATUS_TEXT = arrayOf("", "Queued", "Downloading", "Complete", "Failed", "Canceled", "Paused")

        /** The engine of the UI's background side, started once for the dispatcher handle that `initialize` saved. */
        @JvmStatic
        var backgroundEngine: FlutterEngine? = null
            /**
             * Only this class can assign the engine.
             */
            private set
    }
}
