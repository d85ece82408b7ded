/*
 * Declares a single method that maps one path string to another.
 */
package player.plugin;

interface PathResolver {
    String resolve(String path);
}
