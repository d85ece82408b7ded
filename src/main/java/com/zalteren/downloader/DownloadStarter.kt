/*
 * Starts or restarts a WorkManager download run by DownloadWorker for one content id, and keeps
 * two database tables in step with the work request. startDownload does one of three things: it
 * skips a subtitle URL that is already stored, hands an existing row with status above 3 to
 * resumeDownload, or builds a fresh request, enqueues it and inserts a task row and an entry row
 * keyed by the request's UUID. resumeDownload chooses a branch by the stored status, rebuilds the
 * request from the row, writes the new UUID to both tables, then enqueues. buildWorkRequest
 * supplies the worker class and constraints shared by every request.
 */
package com.zalteren.downloader

import android.content.Context
import android.os.Bundle
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import app.download.DownloadDao as DownloadEntryDao
import app.media.ImageLoader
import app.download.DownloadDatabase
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalteren.App
import com.yandex.metrica.YandexMetrica
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class DownloadStarter {

    /**
     * A task row for contentId must exist, or the !! on the first read throws
     * NullPointerException. Each branch builds the same input keys from the stored row and differs
     * only in is_resume and in the status written back. Statuses other than 0, 4, 5 and 6 fall
     * through with no effect.
     */
    private fun resumeDownload(context: Context,downloadDao:DownloadDao,downloadEntryDao: DownloadEntryDao,contentId:String,callbackHandle:Long){

        val taskDao: DownloadDao = downloadDao
        val task = taskDao.getByContentId(contentId)!!

        // Status 6 needs a partial file on disk, and the row is read again and its status checked
        // before any work is queued.
        if(task.status == 6) {
            val task = downloadDao.getByContentId(contentId)
            if (task != null) {
                if (task.status == 6) {
                    var filename = task.fileName
                    if (filename == null) {
                        filename = task.url.substring(task.url.lastIndexOf("/") + 1, task.url.length);
                    }
                    // The partial file is looked for as savedDir plus separator plus name, e.g.
                    // "/cache/FunoFilm" and "b.mp4" give "/cache/FunoFilm/b.mp4".
                    val partialFilePath = task.savedDir + File.separator + filename;
                    val partialFile = File(partialFilePath);
                    // The work is enqueued with is_resume true only when the partial file is
                    // present. Otherwise the resume flags are cleared and nothing is queued.
                    if (partialFile.exists()) {
                        val request = buildWorkRequest()
                            .addTag("flutter_download_task")
                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                            .setInputData(
                                Data.Builder().apply {
                                    putString("url", task.url)
                                    putString("content_id", contentId)
                                    putString("saved_file", task.savedDir)
                                    putString("file_name", task.fileName)
                                    putString("headers", task.headers)
                                    putBoolean("show_notification", task.showNotification)
                                    putBoolean("open_file_from_notification", false)
                                    putBoolean("is_resume", true)
                                    putLong("callback_handle", callbackHandle)
                                    putBoolean("debug", false)
                                    putBoolean("save_in_public_storage", false)
                                }.build()
                            )
                            .build()
                        // The request UUID becomes the new task id. It is written to both tables
                        // before enqueue, so a row read afterwards already points at the queued
                        // work. Status 2 is stored here along with the old progress, byte counts
                        // and speed.
                        val newTaskId = request.id.toString()
                        taskDao.updateDownloadState(
                            newTaskId,
                            2,
                            task.progress,
                            task.currentByte,
                            task.totalByte,
                            task.speed,
                            contentId
                        )
                        downloadEntryDao.updateTaskId(contentId, newTaskId)
                        WorkManagerImpl.getInstance(context).enqueue(request)
                    } else {
                        // File does not exist
                        downloadDao.updateResumeFlags(contentId, false, false)
                    }
                } else {
                    // The new read shows a status other than 6, so the whole dispatch runs again
                    // on another read of the row.
                    resumeDownload(context, downloadDao, downloadEntryDao, contentId, callbackHandle)
                }
            }
        }else if( task.status == 0 ){
            val request = buildWorkRequest()
                .addTag("flutter_download_task")
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .setInputData(
                    Data.Builder().apply {
                        putString("url", task.url)
                        putString("content_id", contentId)
                        putString("saved_file", task.savedDir)
                        putString("file_name", task.fileName)
                        putString("headers", task.headers)
                        putBoolean("show_notification", task.showNotification)
                        putBoolean("open_file_from_notification", false)
                        putBoolean("is_resume", false)
                        putLong("callback_handle", callbackHandle)
                        putBoolean("debug", false)
                        putBoolean("save_in_public_storage", false)
                    }.build()
                )
                .build()

            val newTaskId = request.id.toString()
            // Status 0 sets priority to 1 and records the new id through resumeTask, and no
            // progress values are rewritten.
            taskDao.updatePriority(contentId,1)
            taskDao.resumeTask(newTaskId, contentId)
            downloadEntryDao.updateTaskId(contentId, newTaskId)
            WorkManagerImpl.getInstance(context).enqueue(request)
        }else if(task.status == 4 || task.status == 5){
            val task = downloadDao.getByContentId(contentId)
            // If a new read shows the status has moved away from 4 and 5, nothing is queued.
            // Otherwise status 1 is stored with the old progress figures.
            if (task != null && (task.status == 4 || task.status == 5)) {
                val request = buildWorkRequest()
                    .addTag("flutter_download_task")
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                    .setInputData(
                        Data.Builder().apply {
                            putString("url", task.url)
                            putString("content_id", contentId)
                            putString("saved_file", task.savedDir)
                            putString("file_name", task.fileName)
                            putString("headers", task.headers)
                            putBoolean("show_notification", task.showNotification)
                            putBoolean("open_file_from_notification", false)
                            putBoolean("is_resume", false)
                            putLong("callback_handle", callbackHandle)
                            putBoolean("debug", false)
                            putBoolean("save_in_public_storage", false)
                        }.build()
                    )
                    .build()

                val newTaskId = request.id.toString()
                taskDao.updateDownloadState(
                        newTaskId,
                        1,
                        task.progress,
                        task.currentByte,
                        task.totalByte,
                        task.speed,
                        contentId
                    )
                downloadEntryDao.updateTaskId(contentId, newTaskId)
                WorkManagerImpl.getInstance(context).enqueue(request)
            }
        }
    }

    /**
     * callbackHandle and showNotification must be non-null because both are unwrapped with !!.
     * contentId and login must parse as Int, or toInt throws NumberFormatException after the
     * request has already been enqueued.
     */
    @Throws(IOException::class)
    fun startDownload(context: Context,callbackHandle:Long?,categoryId:String,toolMDBId:String,directory:String,login:String,contentId: String, url: String, name: String?,showNotification:Boolean?,thumbUrl:String?){
        val callbackHandleValue: Long = callbackHandle!!
        val showNotificationValue: Boolean = showNotification!!
        val dir_name = ""
        val sdCardDir =context.cacheDir
        // Files go to a FunoFilm folder under the app cache directory. For example, cacheDir
        // "/data/c" gives "/data/c/FunoFilm/", with a trailing slash, and this string is stored as
        // both save paths.
        val SAVE_PATH = sdCardDir.path + "/FunoFilm/"
        val dir = File(SAVE_PATH)
        if(!dir.exists()) {
            File(SAVE_PATH).mkdirs()
        }
        val imageLoader = ImageLoader()
        // random_id is stored only in the entry row inserted below.
        val random_id =imageLoader.randomAlphanumeric()

        val downloadDatabase: DownloadDatabase = DownloadDatabase.getInstance(context)
        val downloadDao = DownloadDao(downloadDatabase)
        val downloadEntryDao = DownloadEntryDao(downloadDatabase)
        // A subtitle (.srt) URL that already has a task row is left alone. Any other URL, or a
        // subtitle URL that is not yet stored, goes on to the content-id lookup.
        if(url.contains(".srt") && downloadDao.getByUrl(url) != null){
            System.out.println("Exists data from database")
        }else{
            val task = downloadDao.getByContentId(contentId)
            if (task != null) {
                // An existing row with status 3 or lower is left as it is. Higher values go to
                // resumeDownload, which acts only on 4, 5 and 6.
                if(task.status > 3){
                    resumeDownload(
                        context,
                        downloadDao = downloadDao,
                        downloadEntryDao = downloadEntryDao,
                        contentId =contentId,
                        callbackHandle = callbackHandleValue
                    )
                }
            }else {
                val request = buildWorkRequest()
                    .addTag("flutter_download_task")
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                    .setInputData(
                        Data.Builder().apply {
                            putString("url", url)
                            putString("content_id", contentId)
                            putString("saved_file", SAVE_PATH)
                            putString("file_name", name)
                            putString("headers", dir_name)
                            putBoolean("show_notification", showNotificationValue)
                            putBoolean("open_file_from_notification", false)
                            putBoolean("is_resume", false)
                            putLong("callback_handle", callbackHandleValue)
                            putBoolean("debug", false)
                            putBoolean("save_in_public_storage", false)
                        }.build()
                    )
                    .build()


                // Unlike in resumeDownload, the request is enqueued before any row is written.
                WorkManagerImpl.getInstance(context).apply {
                    enqueue(request)
                }
                val taskId = request.id.toString()
                // URLs containing PushId are logged to Firebase as start_auto_download with the
                // content id.
                if(url.contains("PushId")) {
                    val tracker: FirebaseAnalytics = App.registry.analytics()
                    tracker.logEvent(
                        "start_auto_download",
                        Bundle().apply { putString("contentId", contentId) }
                    )

                    if (taskId == "null") {
                        // A failure to report to AppMetrica is printed and swallowed, so the
                        // inserts below still run.
                        try {
                            YandexMetrica.reportUnhandledException(Throwable("Cant start download url is $url"))
                        } catch (ex: Exception) {
                            System.out.println("appmetrica error " + ex.message)
                        }
                    }
                }
               // The task row gets status 2 and the content id as an Int, and it is keyed by the
               // same UUID as the enqueued work.
               downloadDao.insertTask(
                    taskId,
                    url,
                    name,
                    SAVE_PATH,
                    "",
                    showNotificationValue,
                    false,
                    false,
                   2,
                   contentId.toInt(),
                   null
               )

                    // The entry row ties the content to categoryId, login and directory. It stores
                    // taskId, which resumeDownload later replaces through updateTaskId, and flags
                    // subtitle URLs with url.contains(".srt").
                    downloadEntryDao.insert(
                        contentId.toInt(),
                        categoryId,
                        url,
                        toolMDBId,
                        SAVE_PATH,
                        SAVE_PATH,
                        login.toInt(),
                        null,
                        null,
                        taskId,
                        url.contains(".srt"),
                        random_id,
                        thumbUrl,
                        name,
                        directory
                    )
            }
        }
    }

    /** Builds the download work request with its constraints. */
    internal fun buildWorkRequest(): OneTimeWorkRequest.Builder {
        // Every request built in this file uses this worker and runs only with a connected network
        // and storage that is not low. Callers add the tag, a 10-second exponential backoff
        // (retries wait about 10, 20, 40 seconds and so on) and the input data.
        val builder = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
        val constraint = Constraints.Builder()

        constraint.setRequiresStorageNotLow(true)
        constraint.setRequiredNetworkType(NetworkType.CONNECTED)

        return builder.setConstraints(constraint.build())
    }


}
