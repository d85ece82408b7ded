/*
 * Static helpers write debug, warning and error lines straight to the platform log under one tag,
 * while the shared instance's log() writes an entry at info level.
 */
package log;

import android.util.Log;

/** The SDK's log, written to android.util.Log under the tag "PushPole". */
public final class Logger {
    private static final String TAG = "PushPole";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * The data goes in parentheses through its toString, for example "Retry (count: 3)".
     */
    public static void warn(String message, LogData data) {
        Log.w(TAG, message + " (" + data + ")");
    }

    public static void error(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    /**
     * A null throwable logs only the message and timestamp.
     */
    public void log(LogEntry entry) {
        Log.i(TAG, entry.message + " at " + entry.timestamp, entry.throwable);
    }
}
