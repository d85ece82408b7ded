/*
 * Runnable that defers PlayerRegistry.register for one player until it runs, using the registry
 * and player captured at construction.
 */
package player.plugin;

public final class RegistrationRunnable implements Runnable {
    public final PlayerRegistry registry;
    public final BetterPlayer player;

    public RegistrationRunnable(PlayerRegistry playerRegistry, BetterPlayer betterPlayer) {
        this.registry = playerRegistry;
        this.player = betterPlayer;
    }

    @Override
    public final void run() {
        PlayerRegistry.register(this.registry, this.player);
    }
}
