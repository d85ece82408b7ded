/*
 * Bundles the Flutter context, messenger, resolvers and texture registry with a method channel
 * built on that messenger. Callers install a PlayerRegistry with setHandler so it receives calls,
 * and remove it with clearHandler.
 */
package player.plugin;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.view.TextureRegistry;

final class PlayerChannelHolder {
    private final Context context;
    private final BinaryMessenger messenger;
    private final PathResolver pathResolver;
    private final PairResolver pairResolver;
    private final TextureRegistry renderer;
    private final MethodChannel channel;

    public PlayerChannelHolder(Context context, BinaryMessenger messenger, PathResolver pathResolver, PairResolver pairResolver, TextureRegistry renderer) {
        this.context = context;
        this.messenger = messenger;
        this.pathResolver = pathResolver;
        this.pairResolver = pairResolver;
        this.renderer = renderer;
        // Flutter-side code must use this same channel name for its calls to reach the handler.
        this.channel = new MethodChannel(messenger, "better_player_channel");
    }

    public final Context getContext() {
        return this.context;
    }

    public final BinaryMessenger getMessenger() {
        return this.messenger;
    }

    public final PathResolver getPathResolver() {
        return this.pathResolver;
    }

    public final PairResolver getPairResolver() {
        return this.pairResolver;
    }

    public final TextureRegistry getRenderer() {
        return this.renderer;
    }

    /**
     * Replaces any handler that was set earlier.
     */
    public final void setHandler(PlayerRegistry callback) {
        this.channel.setMethodCallHandler(callback);
    }

    public final void clearHandler() {
        // A null handler unregisters the registry, so it stops receiving calls on this channel.
        this.channel.setMethodCallHandler(null);
    }
}
