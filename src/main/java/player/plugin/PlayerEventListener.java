package player.plugin;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/**
 * Overrides only onPlaybackStateChanged; Player.Listener's other callbacks keep their empty
 * defaults.
 */
public final class PlayerEventListener implements Player.Listener {
    final BetterPlayer player;

    PlayerEventListener(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    /**
     * Republishes the duration under the standard MediaMetadata duration key whenever the playback
     * state changes, so the session keeps the current duration.
     */
    @Override
    public final void onPlaybackStateChanged(int i) {
        MediaSessionCompat mediaSession = BetterPlayer.getMediaSession(this.player);
        // With no session there is nothing to update, so the event is dropped.
        if (mediaSession != null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putLong("android.media.metadata.DURATION", BetterPlayer.getDuration(this.player));
            mediaSession.setMetadata(builder.build());
        }
    }
}
