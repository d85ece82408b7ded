/*
 * Declares a single method that turns two URL strings into one string.
 */
package player.plugin;

interface PairResolver {
    String resolve(String innerUrl, String outerUrl);
}
