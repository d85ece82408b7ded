/*
 * Sets up the device state, starts a loopback backend server over the files folder beside the
 * script, points the push token URL at it, and only then builds the main activity and the
 * messaging service. Each non-blank script line is played as one action through play. flush
 * follows each line: it idles the main looper and prints new notifications, the newest dialog and
 * any token change. Dart traffic, server requests and the chosen log lines all print indented
 * through show.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Log;

import androidx.startup.InitializationProvider;

import backend.BackendServer;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zalteren.CustomFirebaseMessagingService;
import com.zalteren.MainActivity;
import com.zalteren.downloader.DownloadWorker;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start (README "Start"): runs the app as a device would, plays the JSON lines of the file
 * named by -Dstart.file and prints each line, then (indented) what the app sends out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An identity set, so a notification or dialog prints once whatever its equals does, and one
     * reposted as a new object prints again.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private BackendServer server;
    private ActivityController<MainActivity> activity;
    private CustomFirebaseMessagingService messaging;
    /**
     * The last token printed, so flush prints a token only when the server's value changes.
     */
    private String token;
    /**
     * Attached to every Dart executor in use, including the background engine's. MethodCall
     * payloads print as method and arguments, anything else as it is.
     */
    private final BinaryMessenger.Listener dartSide = (channel, kind, payload) -> show("dart: " + channel + " " + kind + " "
            + (payload instanceof MethodCall ? ((MethodCall) payload).method + " " + ((MethodCall) payload).arguments : payload));

    /** What process start and the device do: network, the manifest's providers, permissions, measurement service. */
    public static void device(Application app) throws Exception {
        // The process name is set to the package name, the name the app's main process has on a
        // device.
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The active network is marked validated, so the app sees a working connection.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        // The androidx startup provider is set up first, then the Firebase init provider.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Grants every permission the manifest requests, as if the user had accepted them all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The measurement service is created and registered for bindService with its own binder,
        // so binding to it returns that binder.
        AppMeasurementService measurement = Robolectric.setupService(AppMeasurementService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                measurement.onBind(new Intent("com.google.android.gms.measurement.START")));
    }

    @Test
    public void start() throws Exception {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // Only println(String) is overridden, so all other writes go to the null stream. Every log
        // line is dropped except the two patterns matched below.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("I/AppMetrica: ") || line.contains("Logging event: origin=app")) {
                    show(line);
                }
            }
        };
        device(app);
        // start.file must be set, because a missing property gives null and new File then throws
        // NullPointerException.
        File file = new File(System.getProperty("start.file"));
        server = new BackendServer(new File(file.getAbsoluteFile().getParentFile(), "files"));
        server.setLog(request -> show("server: " + request));
        // Set before the activity is built, so the property is in place before any app code that
        // may read it runs.
        System.setProperty("push.token.url", server.url() + "/api/device/token");
        // setup drives the activity from create through resume and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The engine is created in onCreate, so the Dart listener can only be attached after
        // setup.
        dart().setListener(dartSide);
        messaging = Robolectric.setupService(CustomFirebaseMessagingService.class);
        // Prints what start itself produced before the first script line.
        flush();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.isBlank()) {
                System.out.println(line);
                // {server} is replaced by the server's base address, so a script can name URLs
                // without knowing the port.
                play(new JSONObject(line.replace("{server}", server.url())));
                flush();
            }
        }
        server.stop();
    }

    /**
     * A line is dispatched on the first key it has, in this order, and a line with none of these
     * keys does nothing.
     */
    private void play(JSONObject line) throws Exception {
        if (line.has("call")) {
            // Invokes the method as if from Dart, with args turned into Java maps and lists and no
            // reply callback.
            dart().invokeFromDart(line.getString("call"), line.getString("method"), java(line.opt("args")), null);
        } else if (line.has("message")) {
            dart().sendFromDart(line.getString("message"), java(line.opt("args")), null);
        } else if (line.has("push")) {
            // Every push value is sent as a string, so numbers and nested objects reach the
            // service as their JSON text.
            RemoteMessage.Builder message = new RemoteMessage.Builder("start");
            JSONObject data = line.getJSONObject("push");
            data.keys().forEachRemaining(key -> message.addData(key, data.opt(key).toString()));
            messaging.onMessageReceived(message.build());
        } else if (line.has("token")) {
            messaging.onNewToken(line.getString("token"));
        } else if (line.has("broadcast")) {
            // Sends the given JSON as text in the data extra, under the package name followed by
            // .ReceivePush.
            app.sendBroadcast(new Intent(app.getPackageName() + ".ReceivePush")
                    .putExtra("data", line.get("broadcast").toString()));
        } else if (line.has("pref")) {
            JSONObject prefs = line.getJSONObject("pref");
            // Booleans keep their type and every other value is stored as a string.
            SharedPreferences.Editor editor = app.getSharedPreferences("FlutterSharedPreferences", 0).edit();
            prefs.keys().forEachRemaining(key -> {
                if (prefs.opt(key) instanceof Boolean) {
                    editor.putBoolean(key, prefs.optBoolean(key));
                } else {
                    editor.putString(key, prefs.optString(key));
                }
            });
            // commit is synchronous, so the values are written before the next line runs.
            editor.commit();
        } else if (line.has("restart")) {
            // restart tears the activity down fully and builds a fresh one, whose new engine needs
            // the listener again.
            activity.pause().stop().destroy();
            activity = Robolectric.buildActivity(MainActivity.class).setup();
            dart().setListener(dartSide);
        } else if (line.has("wait")) {
            // Sleeps in real 10 ms steps and advances the looper by the same amount, flushing each
            // step, so the server threads and scheduled looper work both move on. A wait of 25
            // runs three steps, 30 ms.
            for (long ms = 0; ms < line.getLong("wait"); ms += 10) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                flush();
            }
        } else if (line.has("listen")) {
            dart().listen(line.getString("listen"), null);
        } else if (line.has("server")) {
            // Every later request is answered with this code, and 0 returns to normal serving.
            server.answerErrors(line.getInt("server"));
        }
    }

    private BinaryMessenger dart() {
        // The current activity's engine, which after a restart is the new one.
        return activity.get().getFlutterEngine().getDartExecutor();
    }

    /** Prints what the app showed since the last flush: notifications, dialogs, tokens the server took. */
    private void flush() {
        // A background engine started by the download worker gets the same listener, set again on
        // each flush since it may appear at any time.
        if (DownloadWorker.getBackgroundEngine() != null) {
            DownloadWorker.getBackgroundEngine().getDartExecutor().setListener(dartSide);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (seen.add(n)) {
                show("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                        + (n.getLargeIcon() != null ? " (large icon)" : ""));
            }
        }
        // Only the latest dialog is checked, so a dialog replaced by another between two flushes
        // is never printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && seen.add(dialog)) {
            show("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (server.token() != null && !server.token().equals(token)) {
            token = server.token();
            show("server: token " + token);
        }
    }

    private static void show(String line) {
        System.out.println("  " + line);
    }

    /**
     * Turns org.json values into plain Java ones. Objects become HashMaps and arrays become
     * ArrayLists, recursively, while JSONObject.NULL becomes null and other values pass through.
     * For example, {"a":[1,null]} gives a map from a to a list holding 1 and null, and missing
     * args stay null.
     */
    private static Object java(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            ((JSONObject) json).keys().forEachRemaining(key -> map.put(key, java(((JSONObject) json).opt(key))));
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(java(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
