package player.plugin;

public final class PlayerStreamHandler implements f3.p {
    final BetterPlayer player;

    PlayerStreamHandler(BetterPlayer betterPlayer) {
        this.player = betterPlayer;
    }

    /**
     * Clearing the delegate stops forwarding events until d supplies a new sink.
     */
    @Override
    public final void a() {
        BetterPlayer.getEventSink(this.player).setDelegate(null);
    }

    /**
     * Events from the event sink go to this sink from now on.
     */
    @Override
    public final void d(f3.m_2 sink) {
        BetterPlayer.getEventSink(this.player).setDelegate(sink);
    }
}
