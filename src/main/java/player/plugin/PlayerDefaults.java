/*
 * Declares an empty package-private class that has only a no-argument constructor.
 */
package player.plugin;

final class PlayerDefaults {
    public PlayerDefaults() {
    }
}
