package player.plugin;

import android.content.Context;

import f3.C_2;

import io.flutter.embedding.engine.renderer.j_2;

/**
 * Holds the objects a player channel needs, all set once in the constructor.
 */
final class PlayerChannelHolder {
    private final Context context;
    private final f3.l_2 messenger;
    private final PathResolver pathResolver;
    private final PairResolver pairResolver;
    private final j_2 renderer;
    private final C_2 channel;

    public PlayerChannelHolder(Context context, f3.l_2 messenger, PathResolver pathResolver, PairResolver pairResolver, j_2 renderer) {
        this.context = context;
        this.messenger = messenger;
        this.pathResolver = pathResolver;
        this.pairResolver = pairResolver;
        this.renderer = renderer;
        // The channel name is fixed, and both ends of the channel must use the same string.
        this.channel = new C_2(messenger, "better_player_channel");
    }

    public final Context getContext() {
        return this.context;
    }

    public final f3.l_2 getMessenger() {
        return this.messenger;
    }

    public final PathResolver getPathResolver() {
        return this.pathResolver;
    }

    public final PairResolver getPairResolver() {
        return this.pairResolver;
    }

    public final j_2 getRenderer() {
        return this.renderer;
    }

    /**
     * Sends incoming calls to the registry until clearHandler is called.
     */
    public final void setHandler(PlayerRegistry callback) {
        this.channel.d(callback);
    }

    /**
     * Passing null detaches the handler, so later calls reach no registry.
     */
    public final void clearHandler() {
        this.channel.d(null);
    }
}
