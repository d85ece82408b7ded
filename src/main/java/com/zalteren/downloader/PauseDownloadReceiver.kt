/*
 * Pauses one running download. When the broadcast arrives, it sets both resume flags for the
 * worker's content id, cancels the worker's WorkManager job by its id, and then logs
 * pause_auto_download for URLs containing PushId and pause_download for all others. A null context
 * does nothing, and any exception, such as a workId that is not a UUID, is swallowed.
 */
package com.zalteren.downloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalteren.App
import java.util.UUID

internal class PauseDownloadReceiver(private val worker: DownloadWorker) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            try {
                // The flags are written before the cancel, so they are stored even if cancelling
                // then fails.
                worker.dao.updateResumeFlags(worker.contentId, true, true)
                val workId = UUID.fromString(worker.workId)
                WorkManagerImpl.getInstance(context).cancelWorkById(workId)
                val url = worker.inputData.getString("url")
                if(url != null) {
                    val contentId = worker.contentId
                    if(url.contains("PushId")){
                        val tracker: FirebaseAnalytics = App.registry.analytics()
                        tracker.logEvent("pause_auto_download", Bundle().apply { putString("contentId", contentId) })
                    }else{
                        val tracker: FirebaseAnalytics = App.registry.analytics()
                        tracker.logEvent("pause_download", Bundle().apply { putString("contentId", contentId) })
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
