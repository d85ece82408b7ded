/*
 * Base class for the downloader tests. Before each test it resets process-wide statics by
 * reflection, starts the device setup and a BackendServer over the served folder, and adds
 * DownloadPlugin to a new FlutterEngine. Messages to Dart and the server log both land in sent.
 * The helpers play Dart's side: call invokes a plugin method and gathers its replies, enqueue
 * fills in the enqueue arguments, and await pumps the main looper until a condition holds or 20
 * seconds pass. initialize and registerCallback run first, so background messages carry the handle
 * 22.
 */
package com.zalteren.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import app.download.DownloadDatabase;
import backend.BackendServer;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.Result;
import io.flutter.embedding.engine.FlutterEngine;
import start.Start;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app as the tests drive it: WorkManager and Firebase started, the plugin on an engine, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class Downloads {
    final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * serve writes the files the server returns into served. saved is the target directory that
     * enqueue passes to the plugin.
     */
    final File served = new File(ctx.getCacheDir(), "served");
    final File saved = new File(ctx.getFilesDir(), "saved");
    /** What the app sent to Dart, as "channel method arguments", and the requests the server got. */
    final List<String> sent = new CopyOnWriteArrayList<>();
    BackendServer server;
    BinaryMessenger dart;
    DownloadDao tasks;

    @Before
    public void start() throws Exception {
        // Process singletons: WorkManager, androidx.startup, the database, the file provider's roots.
        clear(WorkManagerImpl.class, "sDefaultInstance", "sDelegatedInstance");
        // These statics outlive a test, so each would otherwise still hold the previous test's
        // Application, database or provider roots.
        clear(AppInitializer.class, "sInstance");
        clear(DownloadDatabase.class, "instance");
        clear(FileProvider.class, "sCache");
        Start.device(ctx);
        served.mkdirs();
        saved.mkdirs();
        server = new BackendServer(served);
        // Request lines are prefixed "server " to tell them apart from channel messages.
        server.setLog(line -> sent.add("server " + line));
        FlutterEngine engine = new FlutterEngine(ctx);
        engine.getPlugins().add(new DownloadPlugin());
        dart = engine.getDartExecutor().getBinaryMessenger();
        // Every message the plugin sends to Dart goes to record, as there is no Dart isolate to
        // receive it.
        dart.setListener(this::record);
        tasks = new DownloadDao(DownloadDatabase.getInstance(ctx));
        // Must run after the listener is set and before any test calls the plugin.
        call("initialize", List.of(11L, 1));
        call("registerCallback", List.of(22L));
    }

    @After
    public void stop() {
        server.stop();
    }

    private void record(String channel, String kind, Object payload) {
        Object args = ((MethodCall) payload).arguments;
        // Map arguments are copied into a TreeMap, so keys print sorted, for example
        // "{contentId=1, currentByte=0, ...}", and tests can compare whole strings.
        sent.add(channel + " " + ((MethodCall) payload).method + " " + (args instanceof Map ? new TreeMap<>((Map<?, ?>) args) : args));
    }

    byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the contents repeatable; two files of equal size get
        // identical bytes.
        new Random(size).nextBytes(bytes);
        Files.write(new File(served, name).toPath(), bytes);
        return bytes;
    }

    /** Dart's call: the reply's value, or "error CODE"; the list of replies when there are more than one. */
    Object call(String method, Object args) {
        List<Object> replies = new ArrayList<>();
        dart.invokeFromDart("namaashot/downloader", method, args, new Result() {
            public void success(Object result) { replies.add(result); }
            public void error(String code, String message, Object details) { replies.add("error " + code); }
            // notImplemented records nothing, so an unknown method gives null.
            public void notImplemented() { }
        });
        // Gives back the single reply as is, null when there is none, and the whole list when
        // there are several.
        return replies.size() > 1 ? replies : replies.isEmpty() ? null : replies.get(0);
    }

    /**
     * notify sets both showing the notification and opening from it. Storage and public-storage
     * flags are always false.
     */
    Object enqueue(String name, String contentId, boolean notify) {
        return call("enqueue", Map.of("url", server.url() + "/files/" + name, "saved_dir", saved.getPath(),
                "file_name", name, "contentId", contentId, "show_notification", notify, "open_file_from_notification", notify,
                "requires_storage_not_low", false, "save_in_public_storage", false));
    }

    DownloadTask task(String contentId) {
        return tasks.getByContentId(contentId);
    }

    int status(String contentId) {
        // Gives -1 while no row exists, so await can poll before the task is stored.
        return task(contentId) == null ? -1 : task(contentId).status;
    }

    /** Runs the main looper and the background work until condition holds; hears the background side too. */
    void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(10)) {
            // A background engine can appear whenever a worker starts, so its listener is set
            // again on each pass to catch its messages.
            FlutterEngine background = DownloadWorker.getBackgroundEngine();
            if (background != null) background.getDartExecutor().setListener(this::record);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /**
     * Map fields are emptied in place and the others set to null. Each name must be a static
     * field, since get(null) is used.
     */
    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof Map) ((Map<?, ?>) field.get(null)).clear();
            else field.set(null, null);
        }
    }
}
