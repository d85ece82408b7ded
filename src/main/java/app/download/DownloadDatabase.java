/*
 * Opens the SQLite file that holds the "task" and "download" tables and keeps one helper for the
 * whole process. onCreate builds both tables on first open, and any change of DATABASE_VERSION, up
 * or down, drops both tables and rebuilds them empty, so stored rows never survive a schema
 * change.
 */
package app.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "download_tasks.db";
    /**
     * Raising or lowering this number triggers onUpgrade or onDowngrade on the next open, which
     * erases all rows in both tables.
     */
    private static final int DATABASE_VERSION = 10;
    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates the single instance; the application context is kept instead of the caller's
     * so the helper can outlive whichever activity first asked for it.
     */
    public static DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE task (_id INTEGER PRIMARY KEY,"
                + "task_id VARCHAR(256), url TEXT, status INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, "
                + "speed INTEGER DEFAULT 0, current_byte INTEGER DEFAULT 0, total_byte INTEGER DEFAULT 0, "
                + "file_name TEXT, saved_dir TEXT, headers TEXT, "
                + "streamUrl TEXT, mime_type VARCHAR(128), "
                + "resumable TINYINT DEFAULT 0, show_notification TINYINT DEFAULT 0,"
                + " open_file_from_notification TINYINT DEFAULT 0, "
                + "time_created INTEGER DEFAULT 0, "
                + "time_updated INTEGER DEFAULT 0,"
                + " priority INTEGER DEFAULT 0, force_pause INTEGER DEFAULT 0, user_pause INTEGER DEFAULT 0,"
                + " content_id INTEGER DEFAULT 0, save_in_public_storage TINYINT DEFAULT 0)");

        // Every column named in DownloadDao.columns and read in readTask must exist here; renaming
        // one breaks those lookups.
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY,"
                + "taskId VARCHAR(256), title TEXT, seasonTitle TEXT, url TEXT, image_url TEXT, "
                + "path TEXT, srt_path TEXT, downloadDate TEXT, keyDownload TEXT, srtKey TEXT, "
                + "seenDate TEXT, fileName TEXT, contentId TEXT, "
                + "_order INTEGER DEFAULT 0, parentId INTEGER DEFAULT 0,"
                + " seen TINYINT DEFAULT 0, is_movie TINYINT DEFAULT 0,"
                + " isSrt TINYINT DEFAULT 0, priorityStatus INTEGER DEFAULT 0, "
                + "progress INTEGER DEFAULT 0, currentByte INTEGER DEFAULT 0, "
                + "totalByte INTEGER DEFAULT 0, status INTEGER DEFAULT 0 "
                + ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade reuses the same drop-and-recreate path, so opening with an older version does
        // not throw as the default SQLiteOpenHelper implementation would.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS task");
        db.execSQL("DROP TABLE IF EXISTS download");
        onCreate(db);
    }
}
