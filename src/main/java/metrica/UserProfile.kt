/*
 * Holds profile attributes as a map whose values may be null.
 */
package metrica

data class UserProfile(val attributes: Map<String, Any?>)
