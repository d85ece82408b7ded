// Stand-in for the AppMetrica SDK's PluginErrorDetails (not served by any registry).
package com.yandex.metrica.plugins;

public record PluginErrorDetails(String message, String stacktrace) {
}
