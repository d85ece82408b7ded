/*
 * Reads and writes download tasks in the "task" table of a DownloadDatabase. readTask turns each
 * cursor row into a DownloadTask, and every query method uses it. The priority column doubles as
 * scheduling state: a row with priority 1 counts as the pending download in hasPendingTask,
 * getNextTask picks from priorities above 1 only when no such row exists, and updateProgress
 * rewrites priority from the status it stores. Each write runs in its own transaction. Any
 * exception there is printed and rolled back instead of thrown. Most lookups and updates match on
 * content_id.
 */
package com.zalteren.downloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.download.DownloadDatabase;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDao {
    /**
     * Projection used by the non-raw queries; it must hold every column readTask reads, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private final String[] columns = {
            "_id",
            "task_id",
            "content_id",
            "progress",
            "speed",
            "total_byte",
            "current_byte",
            "status",
            "url",
            "streamUrl",
            "file_name",
            "force_pause",
            "saved_dir",
            "headers",
            "mime_type",
            "resumable",
            "user_pause",
            "open_file_from_notification",
            "show_notification",
            "time_created",
            "time_updated",
            "priority",
            "save_in_public_storage"
    };
    /**
     * Supplies the readable and writable SQLiteDatabase instances; each method asks for one on
     * every call and does not close it.
     */
    private DownloadDatabase dbHelper;

    public DownloadDao(DownloadDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builds a DownloadTask from the cursor's current row, passing columns positionally, so
     * changing the argument order changes which field each column fills. Flag columns become true
     * only when the stored value is exactly 1; 0, 2 or any other value reads as false.
     */
    private DownloadTask readTask(Cursor cursor) {
        return new DownloadTask(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("task_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getInt(cursor.getColumnIndexOrThrow("progress")),
                cursor.getLong(cursor.getColumnIndexOrThrow("current_byte")),
                cursor.getLong(cursor.getColumnIndexOrThrow("total_byte")),
                cursor.getString(cursor.getColumnIndexOrThrow("url")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("saved_dir")),
                cursor.getString(cursor.getColumnIndexOrThrow("headers")),
                cursor.getString(cursor.getColumnIndexOrThrow("mime_type")),
                cursor.getShort(cursor.getColumnIndexOrThrow("resumable")) == 1,
                cursor.getShort(cursor.getColumnIndexOrThrow("show_notification")) == 1,
                cursor.getShort(cursor.getColumnIndexOrThrow("open_file_from_notification")) == 1,
                cursor.getLong(cursor.getColumnIndexOrThrow("time_created")),
                cursor.getShort(cursor.getColumnIndexOrThrow("save_in_public_storage")) == 1,
                cursor.getLong(cursor.getColumnIndexOrThrow("time_updated")),
                cursor.getInt(cursor.getColumnIndexOrThrow("priority")),
                cursor.getInt(cursor.getColumnIndexOrThrow("content_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("force_pause")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("user_pause")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("streamUrl")),
                cursor.getLong(cursor.getColumnIndexOrThrow("speed"))

        );
    }

    /**
     * Removes every row whose content_id matches, not just the newest; a content id with no rows
     * deletes nothing and raises no error.
     */
    public final void deleteByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Only setTransactionSuccessful marks the work for commit; if delete throws, that call is
        // skipped and endTransaction rolls back.
        db.beginTransaction();
        try {


            String selection = "content_id = ?";
            String[] selectionArgs = { contentId };


            db.delete("task", selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Must always run, even after an exception, or the database stays inside an open
            // transaction.
            db.endTransaction();

        }
    }
    /**
     * Adds a new task row whose progress, byte counts, speed and pause/resume flags all start at
     * 0, with status 1 and time_created set to now; time_updated is left unset. Boolean arguments
     * are stored as 1 or 0 to match the ==1 checks in readTask.
     */
    public final void insertTask(String task_id,String url,String fileName,String TargetSavePath,String headers,boolean showNotification,boolean openFileFromNotification,boolean SaveinPublicStorage ,int priority,int contentId,String streamUrl) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("task_id", task_id);
        values.put("url", url);
        values.put("status" , 1);
        values.put("priority" , priority);
        values.put("content_id", contentId);
        values.put("progress", 0);
        values.put("speed", 0L);
        values.put("total_byte", 0);
        values.put("current_byte",0);
        values.put("file_name", fileName);
        values.put("saved_dir", TargetSavePath);
        values.put("headers", headers);
        values.put("streamUrl", streamUrl);
        // Placeholder that updateFileInfo later overwrites with the real MIME type.
        values.put("mime_type", "unknown");
        values.put("show_notification", showNotification ? 1 : 0);
        values.put("open_file_from_notification", openFileFromNotification ? 1 : 0);
        values.put("resumable", 0);
        values.put("force_pause", 0);
        values.put("user_pause", 0);
        values.put("time_created", System.currentTimeMillis());
        values.put("save_in_public_storage", SaveinPublicStorage ? 1 : 0);

        db.beginTransaction();
        try {

            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table is
            // deleted and this row is inserted in its place, so a repeated insert never throws for
            // the conflict.
            db.insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();

        }
    }
    /**
     * Returns true when at least one row has priority 1. With limit 1 the loop runs at most once,
     * and the task built is only tested for null.
     */
    public final boolean hasPendingTask() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DownloadTask downloadTask = null;
        String selection = "priority = ?";
        String[] selectionArgs = { String.valueOf(1) };
        String limit = "1";
        String sortOrder = "_id DESC"; // Sort in descending order to get the last item first
        Cursor cursor = db.query("task", columns, selection, selectionArgs, null, null, sortOrder, limit);
        while (cursor.moveToNext()) {
            downloadTask = readTask(cursor);
        }
        cursor.close();

        boolean downloadExists = downloadTask != null;
        return downloadExists;
    }

    /**
     * Returns true when any row has this content_id; matching uses the same newest-first,
     * single-row query as getByContentId.
     */
    public final boolean existsByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DownloadTask downloadTask = null;
        String selection = "content_id = ?";
        String[] selectionArgs = { contentId };
        String limit = "1";
        String sortOrder = "_id DESC";
        Cursor cursor = db.query("task", columns, selection, selectionArgs, null, null, sortOrder, limit);
        while (cursor.moveToNext()) {
            downloadTask = readTask(cursor);
        }
        cursor.close();
        boolean downloadExists = downloadTask != null;
        return downloadExists;
    }
    /**
     * Returns every row in unspecified order, or an empty list when the table is empty; it never
     * returns null.
     */
    public final List<DownloadTask> getAllTasks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("task", columns, null, null, null, null, null);
        List<DownloadTask> downloadTask = new ArrayList<>();
        while (cursor.moveToNext()) {
            downloadTask.add(readTask(cursor));
        }
        cursor.close();
        return downloadTask;
    }
    /**
     * Returns the row with the highest _id for this content_id, or null when none matches.
     */
    public final DownloadTask getByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DownloadTask downloadTask = null;
        String selection = "content_id = ?";
        String[] selectionArgs = {contentId};
        String limit = "1";
        String sortOrder = "_id DESC";
        Cursor cursor = db.query("task", columns, selection, selectionArgs, null, null, sortOrder, limit);
        while (cursor.moveToNext()) {
            downloadTask = readTask(cursor);
        }
        cursor.close();
        return downloadTask;
    }
    /**
     * Same as getByContentId but matches on the exact url string; if several rows share a url, the
     * highest _id wins.
     */
    public final DownloadTask getByUrl(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DownloadTask downloadTask = null;
        String selection = "url = ?";
        String[] selectionArgs = {url};
        String limit = "1";
        String sortOrder = "_id DESC";
        Cursor cursor = db.query("task", columns, selection, selectionArgs, null, null, sortOrder, limit);
        while (cursor.moveToNext()) {
            downloadTask = readTask(cursor);
        }
        cursor.close();
        return downloadTask;
    }

    /**
     * Runs the given SQL unchanged and maps each result row through readTask, so the query must
     * return every column readTask reads or it throws.
     */
    public final List<DownloadTask> queryRaw(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query,null);
        List<DownloadTask> tasks = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                tasks.add(readTask(cursor));
            }
        } finally {
            // Closing in finally frees the cursor even when readTask throws partway through.
            cursor.close();
        }
        return tasks;
    }
    /**
     * Sets force_pause and resumable to 1 on every priority-1 row. It leaves priority unchanged,
     * and it leaves all other rows untouched.
     */
    public final void pauseAllTasks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("force_pause", 1);
            cv.put("resumable", 1);

            String selection = "priority = ? ";
            String[] selectionArgs = { String.valueOf(1) };

            db.update("task", cv, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Returns null whenever a priority-1 row exists. Otherwise it returns the row with the
     * smallest priority above 1 that has show_notification 1 and user_pause not 1, or null if none
     * qualifies. Example: with no priority-1 row and eligible rows at priorities 3 and 2, it
     * returns the priority-2 row.
     */
    public final DownloadTask getNextTask() {
        DownloadTask downloadTask =null;
        boolean hasPendingDownload = this.hasPendingTask();
        if (!hasPendingDownload) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = "priority > ? AND show_notification = ? And user_pause != ? ";
            String[] selectionArgs = {String.valueOf(1), "1", "1"};
            String limit = "1";
            // Ascending priority puts the lowest value first, and limit 1 keeps only that row;
            // ties between equal priorities come back in no defined order.
            String sortOrder = "priority";
            Cursor cursor = db.query("task",columns,selection,selectionArgs,null,null,sortOrder,limit);
            while (cursor.moveToNext()){
                downloadTask = readTask(cursor);
            }
            cursor.close();
        }
        return downloadTask;
        }
    /**
     * Runs a raw SQL statement through rawQuery and discards any result.
     */
    public final void executeRawQuery(String query){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query,null);
        // Moving the cursor makes it step the statement, so the SQL actually runs before the
        // cursor is closed.
        cursor.moveToFirst();
        cursor.close();
    }
    /**
     * Overwrites priority on every row with this content_id. This changes how hasPendingTask and
     * getNextTask see those rows: 1 makes a row pending, and values above 1 make it a candidate.
     */
    public final void  updatePriority(String contentId,int priority){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("priority" , priority);
        db.beginTransaction();
        try {
            String whereArgs = "content_id = ?";
            String[] whereArgsValues = { contentId };
            db.update("task", cv, whereArgs, whereArgsValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }

    /**
     * Stores the status, progress, speed and byte counts, with credentialBytes going to
     * current_byte. It also derives priority from status, so every progress write also reschedules
     * the row.
     */
    public final void updateProgress(String contentId,int status,int progress,long credentialBytes,long totalBytes,long speed){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("progress", progress);
        cv.put("speed", speed);
        cv.put("current_byte", credentialBytes);
        cv.put("total_byte", totalBytes);
        // Status 2 gives 1, so the row becomes the pending task. Status 3 gives 0, so the row is
        // neither pending nor picked by getNextTask. Any other status, for example 1 or 4, gives 2
        // and makes the row a getNextTask candidate.
        int priority = status == 2 ? 1 : status == 3 ? 0 : 2;
        cv.put("priority" , priority);
        db.beginTransaction();
        try {
            String whereArgs = "content_id = ?";
            String[] whereArgsValues = { contentId };
            db.update("task", cv, whereArgs, whereArgsValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces task_id and the progress figures, clears force_pause, user_pause and resumable, and
     * stamps time_updated. Unlike updateProgress it leaves priority as it was.
     */
    public final void updateDownloadState(String task_id,int status,int progress,long current,long total,long speed,String contentId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("task_id", task_id);
        values.put("status", status);
        values.put("progress", progress);
        values.put("speed", speed);
        values.put("current_byte", current);
        values.put("total_byte", total);
        values.put("force_pause", 0);
        values.put("user_pause", 0);
        values.put("resumable", 0);
        // This and resumeTask are the only writes in this class that set time_updated.
        values.put("time_updated", System.currentTimeMillis());
        db.beginTransaction();
        try {
            String whereClause = "content_id = ?";
            String[] whereArgs = { contentId };
            db.update("task", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Replaces file_name and the "unknown" mime_type set by insertTask for every row with this
     * content_id.
     */
    public final void updateFileInfo(String fileName,String mimeType,String contentId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_name", fileName);
        cv.put("mime_type", mimeType);

        db.beginTransaction();
        try {
            String whereArgs = "content_id = ?";
            String[] whereArgsValues = { contentId };
            db.update("task", cv, whereArgs, whereArgsValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Writes both flags together, storing false as 0, so a call always overwrites both values.
     */
    public final void updateResumeFlags(String contentId, boolean resumable, boolean userPause){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("resumable", resumable ? 1 : 0);
        cv.put("user_pause", userPause ? 1 : 0);

        db.beginTransaction();
        try {
            String whereArgs = "content_id = ?";
            String[] whereArgsValues = { contentId };
            db.update("task", cv, whereArgs, whereArgsValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Clears force_pause and records the new task_id and update time. It leaves user_pause as it
     * is, so a row paused by pauseTask stays excluded from getNextTask.
     */
    public final void resumeTask(String task_id, String contentId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("task_id", task_id);
        values.put("force_pause", 0);
        values.put("time_updated", System.currentTimeMillis());
        db.beginTransaction();
        try {
            String whereClause = "content_id = ?";
            String[] whereArgs = { contentId };
            db.update("task", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Sets user_pause to 1, which keeps the row out of getNextTask. It changes neither force_pause
     * nor priority.
     */
    public final void pauseTask(String contentId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_pause", 1);
        db.beginTransaction();
        try {
            String whereClause = "content_id = ?";
            String[] whereArgs = { contentId };
            db.update("task", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


}
