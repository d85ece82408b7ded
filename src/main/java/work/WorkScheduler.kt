/*
 * Enqueues a one-time RetryDownloadWorker through WorkManagerImpl, under a single unique name
 * taken from this class's simple name. The same string is what cancelByTag uses to cancel work.
 */
package work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.TimeUnit

class WorkScheduler {
    private val tag: String = WorkScheduler::class.java.simpleName

    @SuppressLint("RestrictedApi")
    fun cancelByTag(context: Context) {
        WorkManagerImpl.getInstance(context).cancelAllWorkByTag(tag)
    }

    @SuppressLint("RestrictedApi")
    fun scheduleRetryDownload(context: Context, dataNotification: String, pushId: String) {
        // The push id and notification payload pass as strings, and send_log is always false.
        val data = Data.Builder()
            .putString("push_id", pushId)
            .putBoolean("send_log", false)
            .putString("data_notification", dataNotification)
            .build()

        val unit = TimeUnit.HOURS

        // No initial delay is set, so the work can start as soon as a network connection exists.
        val retryDownloadWork = OneTimeWorkRequest.Builder(RetryDownloadWorker::class.java)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            .setInputData(data)
            .build()

        // The tag doubles as the unique work name; pending work is kept
        WorkManagerImpl.getInstance(context)
            .enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, listOf(retryDownloadWork))
    }
}
