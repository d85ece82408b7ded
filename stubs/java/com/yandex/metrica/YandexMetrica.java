// Stand-in for the AppMetrica SDK's YandexMetrica (com.yandex.metrica, not served by any registry): keeps what it is given.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's entry point: one Reporter per API key, and the app's own unhandled exceptions. */
public final class YandexMetrica {
    /** The reporters by API key, for the start and tests to read. */
    public static final Map<String, Reporter> reporters = new ConcurrentHashMap<>();
    /** What reportUnhandledException was given, in order. */
    public static final List<Throwable> unhandledExceptions = new CopyOnWriteArrayList<>();

    private YandexMetrica() {
    }

    public static Reporter getReporter(Context context, String apiKey) {
        return reporters.computeIfAbsent(apiKey, Reporter::new);
    }

    public static void reportUnhandledException(Throwable exception) {
        unhandledExceptions.add(exception);
        Log.i("AppMetrica", "reportUnhandledException " + exception);
    }
}
