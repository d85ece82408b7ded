/*
 * Carries an error's message and its stack trace as two strings.
 */
package metrica

data class ErrorEvent(val message: String, val stackTrace: String)
