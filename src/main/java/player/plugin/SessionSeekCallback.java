package player.plugin;

import android.support.v4.media.session.q_2;

public final class SessionSeekCallback extends q_2 {
    final BetterPlayer player;

    SessionSeekCallback(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    /**
     * Only t0 is overridden; it hands the position to BetterPlayer.seekFromSession.
     */
    @Override
    public final void t0(long position) {
        BetterPlayer.seekFromSession(this.player, position);
    }
}
