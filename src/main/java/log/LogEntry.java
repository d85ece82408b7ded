/*
 * A mutable log record whose message, throwable and timestamp are public fields.
 */
package log;

public final class LogEntry {
    public String message;
    public Throwable throwable;
    public long timestamp;
}
