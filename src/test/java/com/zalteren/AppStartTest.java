/*
 * Drives the app's push and startup paths under Robolectric against a local BackendServer. The
 * server serves test files, records requests to log and receives device tokens. Pushes go straight
 * to CustomFirebaseMessagingService, and notifications are read from the shadow
 * NotificationManager. start builds a MainActivity whose Dart executor listener records method
 * calls and replies in replies. await polls conditions that depend on background work.
 */
package com.zalteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import push.messaging.PreferenceStore;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String OPEN_URL = "{\"Title\":\"Film\",\"Description\":\"New\",\"Url\":\"https://example.com/\",\"LargeIcon\":\"%s/files/icon.png\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list allows entries to be added while another thread reads it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Object> replies = new ArrayList<>();
    private BackendServer server;
    private CustomFirebaseMessagingService messaging;

    @Before
    public void setUp() throws Exception {
        // Drops the store's cached instance so state from an earlier test is not reused.
        PreferenceStore.setInstance(null);
        server = new BackendServer(new File("src/test/resources/start/files"));
        server.setLog(log::add);
        // Points token uploads at this server's token endpoint through a system property.
        System.setProperty("push.token.url", server.url() + "/api/device/token");
        messaging = Robolectric.setupService(CustomFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterEngine().getDartExecutor().setListener((channel, kind, payload) ->
                replies.add(payload instanceof MethodCall ? ((MethodCall) payload).method + " " + ((MethodCall) payload).arguments : payload));
        return activity;
    }

    private void push(String type, String content) {
        messaging.onMessageReceived(new RemoteMessage.Builder("t").addData("Type", type).addData("Content", content).build());
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 seconds, idling the main looper each round so work
        // posted to it runs.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void openUrlPushPostsNotification() {
        // The large icon is fetched from the server's files/icon.png.
        push("OpenUrl", String.format(OPEN_URL, server.url()));
        Notification notification = notifications().get(0);
        assertEquals("Film", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        String file = String.format(OPEN_URL, "file://" + new File("src/test/resources/start").getAbsolutePath());
        // Also tries a local file path and an app resource as the icon; cancelAll before each push
        // keeps get(0) the new notification.
        for (String content : List.of(file, file.replaceFirst("file://[^\"]*", "resource://mipmap/ic_launcher"))) {
            app.getSystemService(NotificationManager.class).cancelAll();
            push("OpenUrl", content);
            assertNotNull(content, notifications().get(0).getLargeIcon());
        }
    }

    @Test
    public void tokenIsSentAndResentAtNextStartWhenSendingFailed() throws Exception {
        start();
        messaging.onNewToken("abc");
        await(() -> "abc".equals(server.token()));
        // While the server answers 503, the next token fails to send; the log reaching two entries
        // shows that the request was made.
        server.answerErrors(503);
        messaging.onNewToken("def");
        await(() -> log.size() == 2);
        server.answerErrors(0);
        // The next start resends the token that failed, now that errors are off.
        start();
        await(() -> "def".equals(server.token()));
    }

    @Test
    public void savedPayloadIsReplayedOnceAtStartWhenAsked() {
        // With this flag set, a start replays the last saved push payload.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putBoolean("push_notification_check_data_again", true).commit();
        start();
        push("OpenUrl", String.format(OPEN_URL, server.url()));
        app.getSystemService(NotificationManager.class).cancelAll();
        start();
        // The push received earlier is shown again at this start.
        assertEquals("Film", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        app.getSystemService(NotificationManager.class).cancelAll();
        start();
        // Nothing this time, so the replay happens once only.
        assertEquals(0, notifications().size());
    }

    @Test
    public void receivePushBroadcastReachesUi() {
        start();
        // The broadcast's data extra reaches Dart as a method call with the data parsed into a
        // map.
        app.sendBroadcast(new Intent("com.zalteren.ReceivePush").putExtra("data", "{\"a\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Funofilm#onNotificationReceived {\"data\":{\"a\":1}}"), replies);
    }

    @Test
    public void sentryChannelLogsFirebaseEventsAndRejectsLogWithoutText() throws Exception {
        // Makes the analytics log tag loggable, so ShadowLog captures its verbose lines.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Start.device(app);
        BinaryMessenger dart = start().getFlutterEngine().getDartExecutor();
        dart.invokeFromDart("com.filmeno/sentry", "firebase",
                new HashMap<>(Map.of("key", "film_open", "params", new HashMap<>(Map.of("id", "7", "empty", "")))), null);
        dart.invokeFromDart("com.filmeno/sentry", "sendLog", Map.of(), null);
        // firebase replies Success; sendLog without text replies with an error code, a message and
        // null details.
        assertEquals(List.of("Success", Arrays.asList("invalid_data ", "Log is null!", null)), replies);
        // The logged event has the name film_open and id=7, and omits the empty param.
        await(() -> ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=film_open,") && l.msg.contains("id=7") && !l.msg.contains("empty")));
    }

    @Test
    public void pushWithMissingFieldsOrKnownTokenDoesNothing() {
        push("OpenUrl", "{\"Title\":\"Film\",\"Description\":\"New\"}");
        // A push missing Url and LargeIcon, and one without a Type, post nothing.
        messaging.onMessageReceived(new RemoteMessage.Builder("t").addData("Content", "{}").build());
        assertEquals(0, notifications().size());
        PreferenceStore.getInstance().putString("token_firebase", "abc");
        messaging.onNewToken("abc");
        // A token equal to the stored one leaves the resend flag false.
        assertFalse(PreferenceStore.getInstance().getBoolean("need_to_resend_token"));
    }
}
