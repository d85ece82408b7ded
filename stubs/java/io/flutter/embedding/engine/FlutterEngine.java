// Stand-in for the Flutter embedding's FlutterEngine (not served by any registry): holds the plugins, the Dart executor (the messenger) and the texture registry.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;
import player.registrar.PluginBinding;

/**
 * The host of the Dart UI. Its Dart executor is the BinaryMessenger that the channels use; the
 * Dart side is played by whoever sets the messenger's listener and calls into it.
 */
public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final TextureRegistry renderer = new TextureRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        plugins = new PluginRegistry(new PluginBinding(applicationContext, this, dartExecutor, renderer));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The Dart executor, which is the engine's BinaryMessenger. */
    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    /** Detaches the plugins, as Flutter does when the engine's activity goes away. */
    public void destroy() {
        plugins.removeAll();
    }
}
