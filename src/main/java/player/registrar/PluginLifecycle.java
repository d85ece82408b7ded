/*
 * Two callbacks that receive a PluginBinding when a plugin attaches and detaches.
 */
package player.registrar;

public interface PluginLifecycle {
    void onAttached(PluginBinding binding);
    void onDetached(PluginBinding binding);
}
