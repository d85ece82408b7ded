/*
 * Names five log levels, declared from DEBUG up to FATAL.
 */
package log;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
