package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import player.plugin.PlayerRegistry;

/**
 * Registers the plugins that the app carries with an engine, as the Flutter tool generates it.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new PlayerRegistry());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin better_player, player.plugin.PlayerRegistry", e);
        }
    }
}
