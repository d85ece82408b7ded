/*
 * Runs the plugins registered by GeneratedPluginRegistrant on a FlutterEngine under Robolectric
 * and plays a two-second WAV served by BackendServer. call sends a method on better_player_channel
 * with key-value arguments and returns the reply the listener last captured. out keeps every
 * outgoing message as text. await and until step the main looper in 10 ms slices for up to 10
 * seconds. Reflection reaches the plugin's player map and the media session's private state. The
 * tests cover playback and seeking, media session data, deferred error events, pre-caching through
 * WorkManager, disposal and asset lookup keys.
 */
package player.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import backend.BackendServer;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPluginTest {
    private final List<String> out = new ArrayList<>();
    /**
     * Set by the listener to the most recent payload, which call reads as the reply.
     */
    private Object last;
    private BinaryMessenger messenger;
    private BackendServer server;
    private File folder;
    private String url;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        folder = new File(app.getFilesDir(), "served");
        folder.mkdirs();
        // A 44-byte header plus 32000 data bytes gives 32044. The data is 8000 samples/s × 2 bytes
        // × 2 s = 32000. The RIFF size 32036 is the total minus 8, the byte rate is 16000 and the
        // block align is 2. The data bytes stay zero.
        ByteBuffer wav = ByteBuffer.allocate(32044).order(ByteOrder.LITTLE_ENDIAN); // 2 s, 8 kHz 16-bit mono
        wav.put("RIFF".getBytes()).putInt(32036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(32000);
        Files.write(new File(folder, "clip.wav").toPath(), wav.array());
        server = new BackendServer(folder);
        url = server.url() + "/files/clip.wav";
        FlutterEngine engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        messenger = engine.getDartExecutor();
        messenger.setListener((channel, kind, payload) -> {
            out.add(kind + " " + payload);
            last = payload;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsServedFile() {
        long id = create();
        // listen succeeds only while a player with this id exists.
        assertTrue(messenger.listen("better_player_channel/videoEvents" + id, null));
        call("setDataSource", "textureId", id, "dataSource", map("uri", url));
        // 2000 ms matches the two-second clip.
        await("duration=2000");
        call("play", "textureId", id);
        step(300);
        // 300 ms of stepped playback must move the position past zero.
        assertTrue((Long) call("position", "textureId", id) > 0);
        call("seekTo", "textureId", id, "location", 1500);
        // The new position is visible right after seekTo.
        assertEquals(1500L, call("position", "textureId", id));
        await("event=completed");
    }

    @Test
    public void mediaSessionCarriesDurationAndPositionAndTakesSeeks() throws Exception {
        long id = create();
        call("setDataSource", "textureId", id, "dataSource", map("uri", url));
        call("play", "textureId", id);
        step(1100);
        // Reads MediaSessionCompat's private MediaSessionImplApi21 to see the metadata and
        // playback state the player set during 1100 ms of playback.
        Object session = field(MediaSessionCompat.class, "mImpl").get(BetterPlayer.getMediaSession(plugin().players.get(id)));
        Class<?> impl = Class.forName(MediaSessionCompat.class.getName() + "$MediaSessionImplApi21");
        assertEquals(2000, ((MediaMetadataCompat) field(impl, "mMetadata").get(session)).getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertTrue(((PlaybackStateCompat) field(impl, "mPlaybackState").get(session)).getPosition() > 0);
        ((MediaSessionCompat.Callback) field(impl, "mCallback").get(session)).onSeekTo(1200);
        assertEquals(1200L, call("position", "textureId", id));
    }

    @Test
    public void missingFileGivesErrorEventKeptUntilListen() throws Exception {
        long id = create();
        call("setDataSource", "textureId", id, "dataSource", map("uri", server.url() + "/files/none.wav"));
        BetterPlayer player = plugin().players.get(id);
        until(() -> player.exoPlayer.getPlayerError() != null);
        // The error occurs before anyone listens, and no eventError is sent yet.
        assertFalse(out.toString().contains("eventError"));
        messenger.listen("better_player_channel/videoEvents" + id, null);
        // On listen the held error arrives as the last message.
        assertTrue(out.get(out.size() - 1).startsWith("eventError [VideoError"));
    }

    @Test
    public void preCacheFillsCacheThatPlaysWithoutServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName(); // as Android sets it
        // Starting androidx.startup's provider runs the initializers that set up WorkManager for
        // the pre-cache worker.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // preCacheSize 40000 exceeds the 32044-byte clip, so the whole file fits in the cache.
        call("preCache", "dataSource", map("uri", url, "preCacheSize", 40000, "maxCacheSize", 1 << 20));
        WorkManager work = WorkManager.getInstance(app);
        WorkInfo.State state = null;
        // Polls the work tagged with the URL until it finishes or 10 seconds pass.
        for (long end = System.nanoTime() + 10_000_000_000L; (state == null || !state.isFinished()) && System.nanoTime() < end; ) {
            step(10);
            List<WorkInfo> infos = work.getWorkInfosByTag(url).get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
        assertTrue(ShadowLog.getLogsForTag("CacheWorker").stream().anyMatch(l -> l.msg.startsWith("Completed pre cache of " + url)));
        // With the source deleted, the second playback can only come from the cache.
        new File(folder, "clip.wav").delete();
        long id = create();
        messenger.listen("better_player_channel/videoEvents" + id, null);
        call("setDataSource", "textureId", id, "dataSource", map("uri", url, "useCache", true, "maxCacheSize", 1 << 20));
        await("duration=2000");
    }

    @Test
    public void disposeAndInitReleasePlayers() {
        long first = create();
        long second = create();
        call("dispose", "textureId", first);
        assertFalse(messenger.listen("better_player_channel/videoEvents" + first, null));
        // Once disposed, position replies with an error list whose first element is "Unknown
        // textureId".
        assertEquals("Unknown textureId", ((List<?>) call("position", "textureId", first)).get(0));
        call("init");
        // init releases the remaining players as well.
        assertFalse(messenger.listen("better_player_channel/videoEvents" + second, null));
    }

    @Test
    public void assetsLoadUnderFlutterLookupKeys() throws Exception {
        long id = create();
        call("setDataSource", "textureId", id, "dataSource", map("asset", "v/a.mp4"));
        BetterPlayer player = plugin().players.get(id);
        // Asset names are mapped under flutter_assets, and a package adds packages/pkg to the
        // path.
        assertEquals("asset:///flutter_assets/v/a.mp4", player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        call("setDataSource", "textureId", id, "dataSource", map("asset", "a.mp4", "package", "pkg"));
        assertEquals("asset:///flutter_assets/packages/pkg/a.mp4", player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    private PlayerRegistry plugin() throws Exception {
        // Takes the handler registered for better_player_channel out of the messenger's private
        // methodHandlers map.
        return (PlayerRegistry) ((Map<?, ?>) field(BinaryMessenger.class, "methodHandlers").get(messenger)).get("better_player_channel");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private long create(Object... args) {
        return (Long) ((Map<?, ?>) call("create", args)).get("textureId");
    }

    private Object call(String method, Object... args) {
        // No callback is passed, so the reply reaches the listener. last is read before idling,
        // because idling can deliver other messages that overwrite it.
        messenger.invokeFromDart("better_player_channel", method, map(args), null);
        Object reply = last;
        shadowOf(getMainLooper()).idle();
        return reply;
    }

    private void await(String text) {
        until(() -> out.toString().contains(text));
        // Asserts again so that a timeout fails with the whole log as its message.
        assertTrue(out.toString(), out.toString().contains(text));
    }

    private static void until(BooleanSupplier done) {
        // Gives up quietly after 10 seconds; callers assert afterwards.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            step(10);
        }
    }

    private static void step(int ms) {
        // Rounds up to 10 ms slices, so 300 gives 30 slices and 15 gives 2. Each slice advances
        // the looper clock and parks 1 ms of real time so player threads can progress.
        for (int i = 0; i < ms; i += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(1_000_000);
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes the arguments as key-value pairs, and a repeated key keeps its last value. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
