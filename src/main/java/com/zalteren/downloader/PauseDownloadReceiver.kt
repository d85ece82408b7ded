package com.zalteren.downloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID

internal class PauseDownloadReceiver(private val worker: DownloadWorker) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            try {
                // Flags are written first, so the row is marked paused even if a later step
                // throws.
                worker.dao.updateResumeFlags(worker.contentId, true, true)
                // A malformed workId throws here. The catch below swallows it, so nothing is
                // cancelled or logged.
                val workId = UUID.fromString(worker.workId)
                androidx.work.impl.f_2.h(context).e(workId)
                val url = worker.g().e("url")
                if(url != null) {
                    val contentId = worker.contentId
                    // Auto downloads, marked by "PushId", log a separate pause event.
                    if(url.contains("PushId")){
                        val tracker: FirebaseAnalytics = I1.a_2.a()
                        tracker.logEvent("pause_auto_download", I1.b_2().apply { b("contentId", contentId) }.a())
                    }else{
                        val tracker: FirebaseAnalytics = I1.a_2.a()
                        tracker.logEvent("pause_download", I1.b_2().apply { b("contentId", contentId) }.a())
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
