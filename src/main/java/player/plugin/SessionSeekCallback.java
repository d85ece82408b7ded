package player.plugin;

import android.support.v4.media.session.MediaSessionCompat;

public final class SessionSeekCallback extends MediaSessionCompat.Callback {
    final BetterPlayer player;

    SessionSeekCallback(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    /**
     * Only onSeekTo is overridden; it hands the position to BetterPlayer.seekFromSession.
     */
    @Override
    public final void onSeekTo(long position) {
        BetterPlayer.seekFromSession(this.player, position);
    }
}
