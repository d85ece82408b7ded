/*
 * Connects a Flutter method channel to WorkManager download jobs and to two DAOs that share one
 * DownloadDatabase. The task table tracks each job's status number, bytes and speed by content id,
 * and the download table holds display metadata linked to a task by task id. onAttached must run
 * before any call arrives, because it sets the context, channel and DAOs that the handlers
 * dereference. Enqueue, resume, retry and status dispatch all follow the same path: build a
 * OneTimeWorkRequest with createWorkRequest, report an initial progress to Dart with
 * sendProgressUpdate, then store the work id in both tables so later lookups by content id reach
 * the current job. dispatchByStatus, resumeTask and retryTask pass a task to one another according
 * to its stored status, and each is handed only the statuses it handles, so the chain cannot loop.
 */
package com.zalteren.downloader

import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import com.zalteren.App
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodCallHandler
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.Result
import app.download.DownloadDatabase
import app.download.DownloadDao as DownloadItemDao
import app.download.FileOpener
import player.registrar.PluginBinding
import player.registrar.PluginLifecycle
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * One instance is both the channel's call handler and the lifecycle listener, so all the state
 * below is shared by every incoming call and every progress report.
 */
class DownloadPlugin : MethodCallHandler, PluginLifecycle {
    private var context: Context? = null
    private var channel: MethodChannel? = null
    /**
     * Set only by registerCallback and copied into each work request's input data as
     * "callback_handle", so it stays 0 until registerCallback has run. Requests built earlier keep
     * the value they were given.
     */
    private var callbackHandle: Long = 0
    /**
     * Set from initialize's second argument. createWorkRequest turns it into the worker's "debug"
     * boolean, which is true only when this equals 1.
     */
    private var debugFlag: Int = 0
    /**
     * DownloadDao here is the class from this package, because the imported DAO is visible only
     * under its alias. Being lateinit, any handler that runs before onAttached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var taskDb: DownloadDao
    private lateinit var downloadDb: DownloadItemDao
    /**
     * Guards only the assignments in onAttached. The handlers read these fields without taking it.
     */
    private val lock = Any()
    /**
     * Dispatches on the method name through one if/else chain. Each branch answers through result
     * exactly once, and unknown names get notImplemented.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: Result,
    ) {
        if (call.method == "initialize") {
            // initialize expects a positional list of [dispatcher handle, debug flag], and both
            // are parsed from their string form. A non-numeric entry throws NumberFormatException
            // out of the handler.
            val args = call.arguments as List<*>
            var keyHandle = args[0].toString()
            // This local val shadows the field, so the handle reaches only the preferences entry
            // below and not the callbackHandle field.
            val callbackHandle = keyHandle.toLong()
            debugFlag = args[1].toString().toInt()
            // apply() writes the preference asynchronously, so the success reply can reach Dart
            // before the write is on disk.
            context!!.getSharedPreferences("namaashot.downloader.pref", Context.MODE_PRIVATE).edit()
                .putLong("callback_dispatcher_handle_key", callbackHandle).apply()
            result.success(null)
        } else if (call.method == "registerCallback") {
            val args = call.arguments as List<*>
            // Only requests built after this call carry the new handle, because createWorkRequest
            // reads the field at build time.
            callbackHandle = args[0].toString().toLong()
            context!!.getSharedPreferences("namaashot.downloader.pref", Context.MODE_PRIVATE).edit()
                .putLong("callback", callbackHandle).apply()
            result.success(null)
        } else if (call.method == "enqueue") {
            // Reads named arguments. The four Boolean arguments below are force-unwrapped, so
            // leaving any of them out throws NullPointerException before anything is enqueued.
            val url = call.argument<String>("url")
            val savedDir = call.argument<String>("saved_dir")
            val fileName = call.argument<String>("file_name")
            val headers = call.argument<String>("headers")
            val priority = call.argument<String>("priority")
            val contentId = call.argument<String>("contentId")
            val showNotification = call.argument<Boolean>("show_notification")!!
            val openFileFromNotification = call.argument<Boolean>("open_file_from_notification")!!
            val requiresStorageNotLow = call.argument<Boolean>("requires_storage_not_low")!!
            val saveInPublicStorage = call.argument<Boolean>("save_in_public_storage")!!
            val title = call.argument<String>("title")
            val imageUrl = call.argument<String>("image_url")
            val path = call.argument<String>("path")
            val srtPath = call.argument<String>("srt_path")
            val downloadDate = call.argument<String>("downloadDate")
            val seenDate = call.argument<String>("seenDate")
            val keyDownload = call.argument<String>("keyDownload")
            val srtKey = call.argument<String>("srtKey")
            val fileNameArg = call.argument<String>("fileName")
            val seasonTitle = call.argument<String>("seasonTitle")
            val streamUrl = call.argument<String>("streamUrl")
            // Subtitle detection is a plain substring test, so both "…/ep1.srt" and
            // "…/ep1.srt?sig=x" count as subtitles. A null url throws at the !! here.
            val srt = url!!.contains(".srt")
            // a subtitle url may only be stored once
            if (srt && taskDb.getByUrl(url)!=null) {
                result.error(
                    "invalid_data", "Exists data from database", null
                )
                return
            }
            // A task that already exists for this content id is never inserted twice. Status above
            // 3 (4, 5, 6 or higher) is handed to dispatchByStatus to restart it, and status 0 to 3
            // is rejected as a duplicate. Status 0 therefore never reaches dispatchByStatus's
            // status-0 branch from this path.
            val existingTask = taskDb.getByContentId(contentId)
            if (existingTask != null) {
                if (existingTask.status > 3) {
                    dispatchByStatus(call, result, existingTask)
                    return
                } else {
                    result.error(
                        "invalid_data", "Exists data from database", null
                    )
                    return
                }
            }
            @Suppress(
                "INVISIBLE_REFERENCE", "INVISIBLE_MEMBER"
            )
            // Local function whose two branches enqueue the same kind of request. A subtitle is
            // stored with task status 2 and logs no event. Any other download is stored with
            // status 1 and logs "start_download". Both branches report status 1 to Dart first.
            fun work() {
                if (srt) {
                    val workRequest = createWorkRequest(
                        url,
                        savedDir,
                        fileName,
                        headers,
                        showNotification,
                        openFileFromNotification,
                        false,
                        requiresStorageNotLow,
                        saveInPublicStorage,
                        contentId
                    )
                    // The work request's UUID becomes the task id used in both tables, so the
                    // request has to be built before either row can be written.
                    WorkManagerImpl.getInstance(context!!).enqueue(workRequest)
                    val taskId = workRequest.id.toString()
                    // The Dart caller receives the task id before either table is written.
                    result.success(taskId)
                    // contentId must parse as an int. Integer.parseInt throws
                    // NumberFormatException for null or non-numeric text, and the request is
                    // already enqueued by then.
                    sendProgressUpdate(
                        taskId, 1, 0, 0, 0, 0, Integer.parseInt(contentId)
                    )
                    // insert new task into database
                    taskDb.insertTask(
                        taskId,
                        url,
                        fileName,
                        savedDir,
                        headers,
                        showNotification,
                        openFileFromNotification,
                        saveInPublicStorage,
                        2,
                        Integer.parseInt(contentId),
                        streamUrl
                    )
                    // The download row is tied to the task row only by taskId. loadDownloads and
                    // loadDownloadWithRawQuery join the two tables on that field.
                    downloadDb.insert(
                        Integer.parseInt(contentId),
                        title,
                        url,
                        imageUrl,
                        path,
                        srtPath,
                        100,
                        downloadDate,
                        seenDate,
                        taskId,
                        false,
                        keyDownload,
                        srtKey,
                        fileNameArg,
                        seasonTitle
                    )
                } else {
                    // The non-subtitle path. It matches the subtitle path except for the stored
                    // status and the analytics event at the end.
                    val workRequest = createWorkRequest(
                        url,
                        savedDir,
                        fileName,
                        headers,
                        showNotification,
                        openFileFromNotification,
                        false,
                        requiresStorageNotLow,
                        saveInPublicStorage,
                        contentId
                    )
                    WorkManagerImpl.getInstance(context!!).enqueue(workRequest)
                    val taskId = workRequest.id.toString()
                    result.success(taskId)
                    sendProgressUpdate(
                        taskId, 1, 0, 0, 0, 0, Integer.parseInt(contentId)
                    )
                    // insert new task into database
                    taskDb.insertTask(
                        taskId,
                        url,
                        fileName,
                        savedDir,
                        headers,
                        showNotification,
                        openFileFromNotification,
                        saveInPublicStorage,
                        1,
                        Integer.parseInt(contentId),
                        streamUrl
                    )
                    downloadDb.insert(
                        Integer.parseInt(contentId),
                        title,
                        url,
                        imageUrl,
                        path,
                        srtPath,
                        100,
                        downloadDate,
                        seenDate,
                        taskId,
                        false,
                        keyDownload,
                        srtKey,
                        fileNameArg,
                        seasonTitle
                    )
                    // Logged only for non-subtitle downloads and only after both rows are
                    // inserted, so a failed insert logs no event.
                    App.registry.analytics().logEvent("start_download", Bundle().apply {
                        putString("contentId", contentId)
                    })
                }
            }
            work()
        } else if (call.method == "loadTasks") {
            // Returns every task row as a map. The mix of snake_case and camelCase keys is the
            // shape the Dart side reads.
            val tasks = taskDb.getAllTasks()
            val result1: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()
            tasks.forEach { item ->
                result1.add(
                    hashMapOf(
                        "task_id" to item.taskId,
                        "contentId" to item.contentId,
                        "status" to item.status,
                        "progress" to item.progress,
                        "currentByte" to item.currentByte,
                        "totalByte" to item.totalByte,
                        "url" to item.url,
                        "file_name" to item.fileName,
                        "saved_dir" to item.savedDir,
                        "streamUrl" to item.streamUrl,
                        "time_created" to item.timeCreated,
                        "priorityStatus" to item.priorityStatus,
                        "speed" to item.speed,
                    )
                )
            }
            result.success(result1)
        } else if (call.method == "loadDownloads") {
            // Joins each download row to its task with a nested scan over taskId, costing
            // downloads × tasks comparisons. With no match, progress, bytes, status and speed stay
            // 0 and streamUrl stays null. With several matches, the last one wins.
            val downloads = downloadDb.getAll()
            val tasks = taskDb.getAllTasks()
            val result1: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()

            downloads.forEach { item ->
                var progress = 0
                var totalByte: Long = 0
                var currentByte: Long = 0
                var status = 0
                var speed: Long = 0
                var streamUrl: String? = null
                tasks.forEach {
                    if(item.taskId == it.taskId){
                        progress = it.progress
                        totalByte = it.totalByte
                        currentByte = it.currentByte
                        status = it.status
                        speed = it.speed
                        streamUrl = it.streamUrl
                    }
                }
                // Some keys differ from the field they come from: "srt_path" is savedDir, "isSrt"
                // is resumable and "srtKey" is mimeType. The Dart side depends on these key names,
                // not on the field names.
                val task: HashMap<String, Any?> = hashMapOf(
                    "id" to item.id,
                    "contentId" to item.contentId,
                    "title" to item.title,
                    "url" to item.url,
                    "image_url" to item.imageUrl,
                    "is_movie" to item.isMovie,
                    "path" to item.path,
                    "srt_path" to item.savedDir,
                    "order" to item.order,
                    "parentId" to item.parentId,
                    "downloadDate" to item.downloadDate,
                    "seenDate" to item.seenDate,
                    "seen" to item.seen,
                    "status" to status,
                    "speed" to speed,
                    "taskId" to item.taskId,
                    "progress" to progress,
                    "streamUrl" to streamUrl,
                    "currentByte" to  currentByte,
                    "totalByte" to totalByte,
                    "isSrt" to item.resumable,
                    "keyDownload" to item.keyDownload,
                    "srtKey" to item.mimeType,
                    "fileName" to item.fileName,
                    "seasonTitle" to item.seasonTitle,
                    "priorityStatus" to item.priorityStatus,
                )
                result1.add(
                    task
                )
            }

            result.success(result1)
        } else if (call.method == "loadTasksWithRawQuery") {
            // The query text goes to the task DAO unchanged, and the matching rows are mapped like
            // loadTasks without streamUrl.
            val rawQuery = call.argument<String>("query")
            val tasks = taskDb.queryRaw(rawQuery)
            val result1: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()
            tasks.forEach { item ->
                result1.add(
                    hashMapOf(
                        "task_id" to item.taskId,
                        "status" to item.status,
                        "contentId" to item.contentId,
                        "priorityStatus" to item.priorityStatus,
                        "progress" to item.progress,
                        "currentByte" to item.currentByte,
                        "totalByte" to item.totalByte,
                        "url" to item.url,
                        "speed" to item.speed,
                        "file_name" to item.fileName,
                        "saved_dir" to item.savedDir,
                        "time_created" to item.timeCreated
                    )
                )
            }
            result.success(result1)
        } else if (call.method == "loadTasksWithTaskId") {
            // Looks up by the "contentId" argument. It answers with a one-element list, or with
            // "invalid_task_id" when no row matches.
            val contentId = call.argument<String>("contentId")
            val task = taskDb.getByContentId(contentId)
                ?: return result.error("invalid_task_id", "not found task corresponding to given task id", null)
            val result1: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()
            result1.add(hashMapOf(
                "task_id" to task.taskId,
                "status" to task.status,
                "priorityStatus" to task.priorityStatus,
                "contentId" to task.contentId,
                "progress" to task.progress,
                "currentByte" to task.currentByte,
                "totalByte" to task.totalByte,
                "url" to task.url,
                "speed" to task.speed,
                "file_name" to task.fileName,
                "saved_dir" to task.savedDir,
                "time_created" to task.timeCreated
            ))
            result.success(result1)
        } else if (call.method == "loadDownloadWithRawQuery") {
            val rawQuery = call.argument<String>("query")
            // Uses the same join as loadDownloads, but only over the download rows the raw query
            // returns, and it leaves out streamUrl.
            val tasks = taskDb.getAllTasks()
            val downloads = downloadDb.queryRaw(rawQuery)
            val result1: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()

            downloads.forEach { item ->
                var progress = 0
                var totalByte: Long = 0
                var currentByte: Long = 0
                var status = 0
                var speed: Long = 0
                tasks.forEach {
                    if(item.taskId == it.taskId){
                        progress = it.progress
                        totalByte = it.totalByte
                        currentByte = it.currentByte
                        status = it.status
                        speed = it.speed
                    }
                }
                val task: HashMap<String, Any?> = hashMapOf(
                    "id" to item.id,
                    "contentId" to item.contentId,
                    "title" to item.title,
                    "url" to item.url,
                    "image_url" to item.imageUrl,
                    "is_movie" to item.isMovie,
                    "path" to item.path,
                    "srt_path" to item.savedDir,
                    "order" to item.order,
                    "parentId" to item.parentId,
                    "speed" to speed,
                    "downloadDate" to item.downloadDate,
                    "seenDate" to item.seenDate,
                    "seen" to item.seen,
                    "status" to status,
                    "taskId" to item.taskId,
                    "progress" to progress,
                    "currentByte" to  currentByte,
                    "totalByte" to totalByte,
                    "isSrt" to item.resumable,
                    "keyDownload" to item.keyDownload,
                    "srtKey" to item.mimeType,
                    "fileName" to item.fileName,
                    "seasonTitle" to item.seasonTitle,
                    "priorityStatus" to item.priorityStatus,
                )
                result1.add(
                    task
                )
            }

            result.success(result1)
        } else if (call.method == "runTaskRawQuery") {
            val rawQuery = call.argument<String>("query")
            // Runs a statement on the task table and replies null, because the statement's effect
            // is not reported back.
            taskDb.executeRawQuery(rawQuery);
            result.success(null)
        }else if (call.method == "runDownloadRawQuery") {
            val rawQuery = call.argument<String>("query")
            downloadDb.execRaw(rawQuery)
            result.success(null)
        } else if (call.method == "cancel") {
            // Cancels the job and deletes its download row, but leaves the task row in place.
            // task_id must be UUID text, otherwise UUID.fromString throws
            // IllegalArgumentException.
            val taskId = call.argument<String>("task_id")!!
            WorkManagerImpl.getInstance(context!!)
                .cancelWorkById(UUID.fromString(taskId))
            downloadDb.deleteByTaskId(taskId)
            result.success(null)

        } else if (call.method == "cancelAll") {
            // The tag is the one every request from createWorkRequest carries, so this stops all
            // download jobs at once and empties the download table. Task rows are left as they
            // are.
            WorkManagerImpl.getInstance(context!!)
                .cancelAllWorkByTag("flutter_download_task")
            downloadDb.deleteAll()
            result.success(null)
        } else if (call.method == "pause") {
            // Pause sets the task's resume flags, points the download row at the given task_id,
            // and then cancels that job. A paused task can later be restarted through resumeTask
            // if its status matches.
            val contentId = call.argument<String>("contentId")
            val taskId = call.argument<String>("task_id")
            taskDb.updateResumeFlags(contentId,true, true)
            downloadDb.updateTaskId(contentId,taskId)
            WorkManagerImpl.getInstance(context!!)
                .cancelWorkById(UUID.fromString(taskId!!))
            // The row is read again after the update only to pick the analytics event. A url
            // containing "PushId" logs the "auto" variant.
            val downloadedTask = taskDb.getByContentId(contentId)
            if(downloadedTask != null && contentId != null) {
                if(downloadedTask.url.contains("PushId")) {
                    App.registry.analytics().logEvent("pause_auto_download", Bundle().apply {
                        putString("contentId", contentId)
                    })
                }else {
                    App.registry.analytics().logEvent("pause_download", Bundle().apply {
                        putString("contentId", contentId)
                    })
                }
            }
            result.success(null)
        } else if (call.method == "resume") {
            // Delegates to resumeTask, which either resumes a status-6 task or passes other
            // statuses on through dispatchByStatus.
            resumeTask(call, result, call.argument<String>("contentId"))
        } else if (call.method == "retry") {
            val contentId = call.argument<String>("contentId")
            retryTask(call, result, contentId)
        } else if (call.method == "open") {
            // look up the task by the "contentId" argument
            val contentId = call.argument<String>("contentId")
            // Only status 3 can be opened, which the error message below calls a success task. For
            // example, a url ending "/media/ep1.mp4" with no stored file name opens "ep1.mp4"
            // inside the normalized saved directory.
            val task = taskDb.getByContentId(contentId)
            if (task == null) {
                result.error(
                    "invalid_task_id", "not found task corresponding to given task id", null
                )
            } else if (task.status == 3) {
                var url = task.url
                val path = task.savedDir
                val extractedFileName =
                    task.fileName ?: url.substring(url.lastIndexOf("/") + 1, url.length)
                val dir = FileUtils.normalizeDir(path)
                val fileUrl = "${dir}${File.separator}${extractedFileName}"
                val intent = FileOpener.getViewIntent(context!!, fileUrl, task.mimeType)
                // Replies true only when FileOpener returned an intent and it was started, and
                // false when it returned null.
                val isOpened = if (intent != null) {
                    context!!.startActivity(intent)
                    true
                } else false
                result.success(isOpened)
            } else {
                result.error(
                    "invalid_status", "only success task can be opened", null
                )
            }
        } else if (call.method == "remove") {
            val taskId = call.argument<String>("task_id")
            val contentId = call.argument<String>("contentId")
            // should_delete_content is force-unwrapped, so a missing value throws before the try
            // block and is not turned into "cannot_deleted".
            val shouldDeleteContent = call.argument<Boolean>("should_delete_content")!!
            val task = taskDb.getByContentId(contentId)
            // Any exception inside, such as a task_id that is not a UUID, is answered as
            // "cannot_deleted". Steps that finished before the throw, like deleting the file or
            // the rows, stay done.
            try {
                if (task == null) {
                    result.error(
                        "invalid_task_id", "not found task corresponding to given task id", null
                    )
                } else {
                    var fileName = task.fileName
                    if (fileName == null) fileName =
                        task.url.substring(task.url.lastIndexOf("/") + 1, task.url.length)
                    // Builds the path the same way as "open", but without normalizeDir. Example:
                    // savedDir "/data/d" with file "ep1.mp4" gives "/data/d/ep1.mp4".
                    var path = task.savedDir + (File.separator) + fileName;
                    var file = File(path);
                    // File.delete returns false when the file is absent, and that result is
                    // ignored, so removing a task whose file is already gone still succeeds.
                    if (shouldDeleteContent) file.delete()
                    taskDb.deleteByContentId(contentId)
                    downloadDb.deleteByContentId(contentId)
                    WorkManagerImpl.getInstance(context!!)
                        .cancelWorkById(UUID.fromString(taskId!!))
                    // Cancels the notification whose id is the task row's id.
                    NotificationManagerCompat.from(context!!)
                        .cancel(task.id)
                        if(task.url.contains("PushId")) {
                            App.registry.analytics().logEvent("delete_auto_download", Bundle().apply {
                                putString("contentId", contentId)
                            })
                        }else {
                            App.registry.analytics().logEvent("delete_download", Bundle().apply {
                                putString("contentId", contentId)
                            })
                        }
                    result.success(null)
                }
            } catch (e: Exception) {
                result.error("cannot_deleted", e.message, null)
            }
        } else if (call.method == "pauseAll") {
            // Updates the task rows first and then cancels every tagged job. Download rows are not
            // changed.
            taskDb.pauseAllTasks()
            WorkManagerImpl.getInstance(context!!)
                .cancelAllWorkByTag("flutter_download_task")
            result.success(null)
        } else if (call.method == "resumeAll") {
            // Starts at most one task. When any task is already pending it does nothing. Otherwise
            // it passes the task chosen by getNextTask to dispatchByStatus, which sends the reply.
            var hasTaskInProgress = taskDb.hasPendingTask()
            if (hasTaskInProgress) {
                result.success(null)
            } else {
                val downloadingTask = taskDb.getNextTask()
                if (downloadingTask == null) result.success(null)
                else dispatchByStatus(call, result, downloadingTask)
            }
        } else {
            result.notImplemented()
        }
    }

    // invokes "updateProgress" on the Flutter side to report download progress
    private fun sendProgressUpdate(
        taskId: String, status: Int, progress: Int, currentByte: Long, totalByte: Long, speed: Long, contentId: Int
    ) {
        // Sends the progress with a null callback, so Dart's reply is not awaited. channel!!
        // throws if this runs after onDetached.
        val args: HashMap<String, Any?> = HashMap()
        args["task_id"] = taskId
        args["status"] = status
        args["progress"] = progress
        args["currentByte"] = currentByte
        args["totalByte"] = totalByte
        args["contentId"] = contentId
        args["speed"] = speed
        channel!!.invokeMethod("updateProgress", args, null)
    }

    /**
     * The channel is created before the lock is taken. Inside the lock, the context, handler
     * registration and both DAOs are set together.
     */
    override fun onAttached(binding: PluginBinding) {
        val context = binding.applicationContext
        val messenger: BinaryMessenger = binding.binaryMessenger
        channel = MethodChannel(messenger, "namaashot/downloader")
        synchronized(lock) {
            this.context = context
            channel?.setMethodCallHandler(this)
            // A single database instance backs both DAOs, so task and download rows live in the
            // same store.
            val sqLiteDB = DownloadDatabase.getInstance(context)
            taskDb = DownloadDao(sqLiteDB)
            downloadDb = DownloadItemDao(sqLiteDB)
        }
    }

    /**
     * Clears the context and the channel handler but keeps the DAOs, so a later onAttached
     * replaces them with new ones.
     */
    override fun onDetached(binding: PluginBinding) {
        context = null
        channel?.apply {
            setMethodCallHandler(null)
            channel = null
        }
    }

    /**
     * Routes an existing task by its status. Status 6 goes to resumeTask, 0 gets a new job, and 4
     * or 5 go to retryTask. Any other value is answered with "invalid_status_download".
     */
    private fun dispatchByStatus(
        call: MethodCall, result: Result, task: DownloadTask
    ) {
        val taskStatus = task.status
        if (taskStatus == 6) {
            resumeTask(call, result, task.contentId.toString())
        } else if (taskStatus == 0) {
            val priorityStatus = 1
            // This path always asks for the storage-not-low constraint and a fresh (non-resume)
            // download, whatever the call's arguments say.
            val workRequest = createWorkRequest(
                task.url,
                task.savedDir,
                task.fileName,
                task.headers,
                task.showNotification,
                task.openFileFromNotification,
                false,
                true,
                task.saveInPublicStorage,
                task.contentId.toString()
            )
            // The job is enqueued and Dart is told status 1 with zero progress before the rows are
            // updated with the new work id.
            WorkManagerImpl.getInstance(context!!).enqueue(workRequest)
            val taskId = workRequest.id.toString()
            sendProgressUpdate(
                taskId,
                1,
                0,
                0,
                0,
                0,
                task.contentId

            )
            // Sets priority 1, stores the new work id on the task row, then repoints the download
            // row, so both tables reference the job that was just enqueued.
            taskDb.updatePriority(task.contentId.toString(), priorityStatus)
            taskDb.resumeTask(taskId, task.contentId.toString())
            downloadDb.updateTaskId(task.contentId.toString(), taskId)
            result.success(taskId)
        } else if (taskStatus == 4 || taskStatus == 5) {
            retryTask(call, result, task.contentId.toString())
        } else {
            result.error(
                "invalid_status_download", "Fail", null
            )
        }
    }

    /**
     * Only a status-6 task whose partial file still exists on disk is resumed. It builds a request
     * with isResume true and reports status 2 along with the stored progress, bytes and speed.
     */
    private fun resumeTask(
        call: MethodCall, result: Result, contentId: String?
    ) {
        val task = taskDb.getByContentId(contentId)
        // Every path into this method must carry requires_storage_not_low, because the !! throws
        // NullPointerException before the task is even checked.
        val requiresStorageNotLow = call.argument<Boolean>("requires_storage_not_low")!!

        var errorCode = ""
        var errorMessage = ""

        if (task == null) {
            errorCode = "invalid_task_id"
            errorMessage = "not found task corresponding to given task id"
        } else if (task.status == 6) {
            // The file name falls back to the last url segment, matching the path rule used by
            // "open" and "remove".
            var filename = task.fileName
            if (filename == null) {
                filename = task.url.substring(task.url.lastIndexOf("/") + 1, task.url.length)
            }
            val saveFileInStorage = File(task.savedDir + File.separator + filename)

            if (saveFileInStorage.exists()) {
                val workRequest = createWorkRequest(
                    task.url,
                    task.savedDir,
                    task.fileName,
                    task.headers,
                    task.showNotification,
                    task.openFileFromNotification,
                    true,
                    requiresStorageNotLow,
                    task.saveInPublicStorage,
                    contentId
                )
                // Unlike enqueue, the task and download rows are updated before the job is
                // enqueued, so they already hold the new id when the worker starts.
                val newTaskId = workRequest.id.toString()
                result.success(newTaskId)
                sendProgressUpdate(
                    newTaskId,
                    2,
                    task.progress,
                    task.currentByte,
                    task.totalByte,
                    task.speed,
                    Integer.parseInt(contentId)
                )
                taskDb.updateDownloadState(
                    newTaskId, 2, task.progress, task.currentByte, task.totalByte,task.speed,contentId
                )
                downloadDb.updateTaskId(contentId,newTaskId);
                WorkManagerImpl.getInstance(context!!).enqueue(workRequest)
                if(task.url.contains("PushId")) {
                    App.registry.analytics().logEvent("resume_auto_download", Bundle().apply {
                        putString("contentId", contentId)
                    })
                }else {
                    App.registry.analytics().logEvent("resume_download", Bundle().apply {
                        putString("contentId", contentId)
                    })
                }
                return
            } else {
                // Without the partial file the task's resume flags are cleared and an error is
                // returned. The stored status is left unchanged.
                taskDb.updateResumeFlags(contentId,false, false)
                errorCode = "invalid_data"
                errorMessage = "not found partial downloaded data, this task cannot be resumed"
            }
        } else {
            // Any other status is routed by dispatchByStatus, which replies itself, so the return
            // skips the error reply below.
            dispatchByStatus(call, result, task)
            return
        }
        // Reached only when the task is missing or its partial file is gone.
        result.error(errorCode, errorMessage, null)
    }

    /**
     * Restarts a status 4 or 5 task as a new, non-resume job. It reports status 1 but carries over
     * the stored progress, bytes and speed until the worker reports new values.
     */
    private fun retryTask(
        call: MethodCall, result: Result, contentId: String?
    ) {
        val task = taskDb.getByContentId(contentId)
        // Like resumeTask, this needs requires_storage_not_low on the call, even when it was
        // reached through dispatchByStatus from resume or resumeAll.
        val requiresStorageNotLow = call.argument<Boolean>("requires_storage_not_low")!!

        var errorCode = ""
        var errorMessage = ""

        if (task == null) {
            errorCode = "invalid_task_id"
            errorMessage = "not found task corresponding to given task id"
        } else if (task.status == 4 || task.status == 5) {
            val workRequest = createWorkRequest(
                task.url,
                task.savedDir,
                task.fileName,
                task.headers,
                task.showNotification,
                task.openFileFromNotification,
                false,
                requiresStorageNotLow,
                task.saveInPublicStorage,
                contentId
            )
            val newTaskId = workRequest.id.toString()
            result.success(newTaskId)
            sendProgressUpdate(
                newTaskId,
                1,
                task.progress,
                task.currentByte,
                task.totalByte,
                task.speed,
                Integer.parseInt(contentId)
            )
            // The new work id replaces the old one on the task row, so lookups by content id now
            // return the retried job.
            taskDb.updateDownloadState(
                newTaskId, 1, task.progress, task.currentByte, task.totalByte,task.speed,contentId
            )
            downloadDb.updateTaskId(contentId,newTaskId)
            WorkManagerImpl.getInstance(context!!).enqueue(workRequest)
            if(task.url.contains("PushId")) {
                App.registry.analytics().logEvent("retry_auto_download", Bundle().apply {
                    putString("contentId", contentId)
                })
            }else {
                App.registry.analytics().logEvent("retry_download", Bundle().apply {
                    putString("contentId", contentId)
                })
            }
            return
        } else {
            dispatchByStatus(call, result, task)
            return
        }
        // Reached only when no task exists for the content id, because both other branches return.
        result.error(errorCode, errorMessage, null)
    }

    /**
     * Builds the request but does not enqueue it, so callers can read its UUID first and store it
     * as the task id. The shared tag lets cancelAll and pauseAll stop every download together.
     */
    private fun createWorkRequest(
        url: String?, savedDir: String?, fileName: String?, headers: String?, showNotification: Boolean, openFileFromNotification: Boolean, isResume: Boolean, requiresStorageNotLow: Boolean, saveInPublicStorage: Boolean, contentId: String?
    ): WorkRequest {
        val constraints = Constraints.Builder()
        constraints.setRequiresStorageNotLow(requiresStorageNotLow)
        @Suppress(
            "INVISIBLE_REFERENCE", "INVISIBLE_MEMBER"
        )
        // With EXPONENTIAL backoff and a 10 s base, WorkManager waits about 10 s, 20 s, 40 s and
        // so on before each retry the worker asks for.
        val builder = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
            .setConstraints(constraints.build()).addTag("flutter_download_task")
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
        // These input-data keys are the worker's contract. savedDir travels under "saved_file",
        // and the callback handle is the current field value at build time.
        val inputData = Data.Builder()
        inputData.putString("url", url)
        inputData.putString("content_id", contentId)
        inputData.putString("saved_file", savedDir)
        inputData.putString("file_name", fileName)
        inputData.putString("headers", headers)
        inputData.putBoolean("show_notification", showNotification)
        inputData.putBoolean("open_file_from_notification", openFileFromNotification)
        inputData.putBoolean("is_resume", isResume)
        inputData.putLong("callback_handle", callbackHandle)
        inputData.putBoolean("debug", debugFlag == 1)
        inputData.putBoolean("save_in_public_storage", saveInPublicStorage)
        // Attaches the input data last, so the built request carries every value put above.
        val i = builder.setInputData(inputData.build()).build()
        return i
    }

}
