/*
 * Stores and reads download records in the "download" table through the helper passed to the
 * constructor, which owns the database connection. Each write opens the writable database and runs
 * inside one transaction; if the statement throws, the exception is printed and swallowed, and
 * because setTransactionSuccessful was never reached, endTransaction rolls the change back, so
 * callers get no error signal. Reads run a query and turn each row into a DownloadItem through
 * readTask, which looks columns up by name, so any result set handed to it must carry every column
 * it reads.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteren.downloader.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDao {

    private final DownloadDatabase dbHelper;

    /**
     * Projection used by getAll; readTask finds columns by name rather than position, so the order
     * here does not matter, but each name must exist in the table or the query fails.
     */
    private final String[] columns = new String[]{
            "_id",
            "taskId",
            "contentId",
            "title",
            "url",
            "image_url",
            "is_movie",
            "path",
            "srt_path",
            "_order",
            "parentId",
            "downloadDate",
            "seenDate",
            "seen",
            "status",
            "progress",
            "currentByte",
            "totalByte",
            "isSrt",
            "keyDownload",
            "seasonTitle",
            "priorityStatus",
            "fileName",
            "srtKey"
    };

    public DownloadDao(DownloadDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Adds one row in a fresh state: status 1, progress and byte counts 0, not seen, not a movie,
     * order and priorityStatus 0, with isSrt stored as 1 or 0. The _id column is left out so
     * SQLite assigns a new one, and the table has no other unique column, so calling this twice
     * with the same contentId yields two rows rather than a replacement.
     */
    public void insert(int contentId, String title, String url, String img, String str_path, String str_srt_path, int parentId, String downloadDate, String seenDate, String task_id, boolean isSrt, String keyDownload, String srtKey, String fileName, String seasonTitle) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("contentId", contentId);
        contentValues.put("title", title);
        contentValues.put("url", url);
        contentValues.put("image_url", img);
        contentValues.put("is_movie", 0);
        contentValues.put("path", str_path);
        contentValues.put("srt_path", str_srt_path);
        contentValues.put("_order", 0);
        contentValues.put("parentId", parentId);
        contentValues.put("downloadDate", downloadDate);
        contentValues.put("seenDate", seenDate);
        contentValues.put("seen", 0);
        contentValues.put("status", 1);
        contentValues.put("taskId", task_id);
        contentValues.put("progress", 0);
        contentValues.put("currentByte", 0);
        contentValues.put("totalByte", 0);
        contentValues.put("isSrt", isSrt ? 1 : 0);
        contentValues.put("keyDownload", keyDownload);
        contentValues.put("srtKey", srtKey);
        contentValues.put("fileName", fileName);
        contentValues.put("seasonTitle", seasonTitle);
        contentValues.put("priorityStatus", 0);

        db.beginTransaction();
        try {
            db.insertWithOnConflict("download", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete("download", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row whose contentId matches, so duplicates from repeated inserts all go at
     * once; an id that matches nothing deletes nothing and is not reported.
     */
    public void deleteByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete("download", "contentId = ?", new String[]{contentId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as deleteByContentId, keyed on taskId instead.
     */
    public void deleteByTaskId(String taskId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete("download", "taskId = ?", new String[]{taskId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets taskId on every row with the given contentId; zero matches leave the table unchanged
     * without any error.
     */
    public void updateTaskId(String contentId, String taskId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("taskId", taskId);

        db.beginTransaction();
        try {
            db.update("download", contentValues, "contentId = ?", new String[]{contentId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public List<DownloadItem> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No selection or ordering, so every row comes back in whatever order SQLite yields.
        Cursor cursor = db.query("download", columns, null, null, null, null, null);
        List<DownloadItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(readTask(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Runs the caller's SQL as is, with no bound arguments; the statement must select every column
     * readTask reads (for example SELECT * FROM download), or getColumnIndexOrThrow throws
     * IllegalArgumentException. The finally block closes the cursor even when mapping a row fails.
     */
    public List<DownloadItem> queryRaw(String statement) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(statement, null);
        List<DownloadItem> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                items.add(readTask(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * rawQuery only prepares the statement, and it does not run until the cursor is stepped;
     * moveToFirst forces execution, which is why this works for statements that return no rows,
     * and the result is discarded.
     */
    public void execRaw(String statement) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(statement, null);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Maps the current cursor row; each flag column counts as true only when its stored value is
     * exactly 1, so 0 or any other number reads as false.
     */
    private DownloadItem readTask(Cursor cursor) {
        return new DownloadItem(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("contentId")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("url")),
                cursor.getString(cursor.getColumnIndexOrThrow("image_url")),
                cursor.getShort(cursor.getColumnIndexOrThrow("is_movie")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("path")),
                cursor.getString(cursor.getColumnIndexOrThrow("srt_path")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_order")),
                cursor.getInt(cursor.getColumnIndexOrThrow("parentId")),
                cursor.getString(cursor.getColumnIndexOrThrow("downloadDate")),
                cursor.getString(cursor.getColumnIndexOrThrow("seenDate")),
                cursor.getShort(cursor.getColumnIndexOrThrow("seen")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getString(cursor.getColumnIndexOrThrow("taskId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("progress")),
                cursor.getInt(cursor.getColumnIndexOrThrow("currentByte")),
                cursor.getInt(cursor.getColumnIndexOrThrow("totalByte")),
                cursor.getShort(cursor.getColumnIndexOrThrow("isSrt")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("keyDownload")),
                cursor.getString(cursor.getColumnIndexOrThrow("srtKey")),
                cursor.getString(cursor.getColumnIndexOrThrow("fileName")),
                cursor.getString(cursor.getColumnIndexOrThrow("seasonTitle")),
                cursor.getInt(cursor.getColumnIndexOrThrow("priorityStatus"))
        );
    }
}
