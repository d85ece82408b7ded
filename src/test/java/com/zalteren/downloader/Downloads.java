package com.zalteren.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import app.download.DownloadDatabase;
import backend.BackendServer;
import com.google.firebase.FirebaseApp;
import f3.BinaryMessenger;
import f3.Result;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app as a test drives it: WorkManager and Firebase started, the plugin on an engine, the stand-in server. */
final class Downloads {
    final Application ctx = RuntimeEnvironment.getApplication();
    final File served = new File(ctx.getCacheDir(), "served");
    final File saved = new File(ctx.getFilesDir(), "saved");
    final BackendServer server;
    final BinaryMessenger dart;
    final DownloadDao tasks;
    /** What the app sent to Dart, as "channel method arguments". */
    final List<String> sent = new CopyOnWriteArrayList<>();

    Downloads() throws Exception {
        // WorkManager, androidx.startup, the database and the file provider's roots are process singletons: start them afresh for this test.
        clear(WorkManagerImpl.class, "sDefaultInstance", "sDelegatedInstance");
        clear(AppInitializer.class, "sInstance");
        clear(DownloadDatabase.class, "instance");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ctx.getApplicationInfo().processName = ctx.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class);
        FirebaseApp.initializeApp(ctx);
        served.mkdirs();
        saved.mkdirs();
        server = new BackendServer(served);
        server.setLog(line -> sent.add("server " + line));
        FlutterEngine engine = new FlutterEngine(ctx);
        engine.getPlugins().add(new DownloadPlugin());
        dart = engine.getDartExecutor().getBinaryMessenger();
        dart.setListener(this::record);
        tasks = new DownloadDao(DownloadDatabase.getInstance(ctx));
        call("initialize", List.of(11L, 1));
        call("registerCallback", List.of(22L));
    }

    void record(String channel, String kind, Object payload) {
        f3.MethodCall call = (f3.MethodCall) payload;
        sent.add(channel + " " + call.method + " " + (call.arguments instanceof Map ? new TreeMap<>((Map<?, ?>) call.arguments) : call.arguments));
    }

    byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new java.util.Random(size).nextBytes(bytes);
        Files.write(new File(served, name).toPath(), bytes);
        return bytes;
    }

    /** Dart's call on namaashot/downloader: the reply's value, or "error CODE". */
    Object call(String method, Object args) {
        Object[] reply = new Object[1];
        dart.invokeFromDart("namaashot/downloader", method, args, new Result() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { reply[0] = "error " + code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    Object enqueue(String name, String contentId, boolean notify) {
        return call("enqueue", Map.of("url", server.url() + "/files/" + name, "saved_dir", saved.getPath(),
                "file_name", name, "contentId", contentId, "show_notification", notify, "open_file_from_notification", notify,
                "requires_storage_not_low", false, "save_in_public_storage", false));
    }

    int status(String contentId) {
        DownloadTask task = tasks.getByContentId(contentId);
        return task == null ? -1 : task.status;
    }

    /** Runs the main looper and the background work until condition holds; hears the background side too. */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(10)) {
            FlutterEngine background = DownloadWorker.getBackgroundEngine();
            if (background != null) background.getDartExecutor().setListener(this::record);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
