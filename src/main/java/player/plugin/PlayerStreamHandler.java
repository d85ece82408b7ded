/*
 * Connects a Flutter event stream to the player's event sink, swapping the sink's delegate as
 * listeners attach and detach.
 */
package player.plugin;

import io.flutter.plugin.common.EventChannel;

public final class PlayerStreamHandler implements EventChannel.StreamHandler {
    final BetterPlayer player;

    PlayerStreamHandler(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    /**
     * Clearing the delegate stops forwarding events until onListen supplies a new sink.
     */
    @Override
    public final void onCancel(Object arguments) {
        BetterPlayer.getEventSink(this.player).setDelegate(null);
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink sink) {
        // Each new listener replaces the previous delegate sink.
        BetterPlayer.getEventSink(this.player).setDelegate(sink);
    }
}
