/*
 * Immutable carrier of the application context, engine, messenger and texture registry, handed to
 * PluginLifecycle callbacks so a plugin can reach them.
 */
package player.registrar;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.TextureRegistry;

public final class PluginBinding {
    private final Context context;
    private final FlutterEngine engine;
    private final BinaryMessenger messenger;
    private final TextureRegistry textureRegistry;

    public PluginBinding(Context context, FlutterEngine engine, BinaryMessenger messenger, TextureRegistry textureRegistry) {
        this.context = context;
        this.engine = engine;
        this.messenger = messenger;
        this.textureRegistry = textureRegistry;
    }

    public final Context getApplicationContext() {
        return this.context;
    }

    public final BinaryMessenger getBinaryMessenger() {
        return this.messenger;
    }

    /**
     * Marked deprecated, so uses draw compiler warnings; the other three getters cover the
     * context, messenger and texture registry without handing out the engine.
     */
    @Deprecated
    public final FlutterEngine getFlutterEngine() {
        return this.engine;
    }

    public final TextureRegistry getTextureRegistry() {
        return this.textureRegistry;
    }
}
