/*
 * Runnable that, when run, calls BetterPlayer.runPendingTask on the player it was built with.
 */
package player.plugin;

public final class PlayerTask implements Runnable {
    public final BetterPlayer player;

    public PlayerTask(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    @Override
    public final void run() {
        BetterPlayer.runPendingTask(this.player);
    }
}
