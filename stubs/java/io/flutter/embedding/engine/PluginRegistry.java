// Stand-in for the Flutter embedding's plugin registry (not served by any registry): attaches the app's plugins to one engine.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import player.registrar.PluginBinding;
import player.registrar.PluginLifecycle;

/** The plugins of one engine, each attached once with the engine's binding. */
public final class PluginRegistry {
    private final PluginBinding binding;
    private final Map<Class<?>, PluginLifecycle> plugins = new LinkedHashMap<>();

    PluginRegistry(PluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches plugin; a second plugin of the same class is ignored, as Flutter does. */
    public void add(PluginLifecycle plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttached(binding);
    }

    /** Detaches every plugin, in the order they were added. */
    void removeAll() {
        List<PluginLifecycle> attached = new ArrayList<>(plugins.values());
        plugins.clear();
        for (PluginLifecycle plugin : attached) {
            plugin.onDetached(binding);
        }
    }
}
