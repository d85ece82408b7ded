package player.registrar;

import android.content.Context;

import f3.l_2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.j_2;

/**
 * Holds the context, engine, messenger and texture registry, all fixed at construction, for
 * PluginLifecycle callbacks.
 */
public final class PluginBinding {
    private final Context context;
    private final FlutterEngine engine;
    private final l_2 messenger;
    private final j_2 textureRegistry;

    public PluginBinding(Context context, FlutterEngine engine, l_2 messenger, j_2 textureRegistry) {
        this.context = context;
        this.engine = engine;
        this.messenger = messenger;
        this.textureRegistry = textureRegistry;
    }

    public final Context getApplicationContext() {
        return this.context;
    }

    public final l_2 getBinaryMessenger() {
        return this.messenger;
    }

    /**
     * Deprecated, so callers should use the messenger and texture registry getters instead.
     */
    @Deprecated
    public final FlutterEngine getFlutterEngine() {
        return this.engine;
    }

    public final j_2 getTextureRegistry() {
        return this.textureRegistry;
    }
}
