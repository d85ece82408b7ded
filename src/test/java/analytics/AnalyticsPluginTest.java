/*
 * Runs the analytics plugin in a Robolectric FlutterEngine and sends it messages as Dart would: a
 * list holding the method name, the apiKey and the arguments. YandexMetrica.reporters records each
 * apiKey's reports as strings, and the tests compare those lists to see what each call became.
 * setUp clears that map and builds a new engine, so each test starts with no reporters.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsPluginTest {
    private static final Map<String, Object> ERROR = Map.of("message", "boom", "stackTrace", "at main");
    private FlutterEngine engine;
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        YandexMetrica.reporters.clear();
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new AnalyticsPlugin());
        messenger = engine.getDartExecutor().getBinaryMessenger();
    }

    /**
     * The reply is caught in a one-slot array; the placeholder stays if no reply arrives before
     * sendFromDart returns.
     */
    private Object send(Object... message) {
        Object[] reply = {"no reply"};
        messenger.sendFromDart("com.filmeno/appmetrica", Arrays.asList(message), value -> reply[0] = value);
        return reply[0];
    }

    private static List<String> reports(String apiKey) {
        return YandexMetrica.reporters.get(apiKey).reports;
    }

    @Test
    public void eachApiKeysReporterGetsItsReports() {
        // A handled call replies with a map whose result is null.
        assertEquals(Collections.singletonMap("result", null), send("reportEvent", "key-a", "app_open"));
        send("reportEventWithName", "key-b", "play", "{\"id\":7}");
        // 2.01 becomes priceMicros 2010000, which is 2.01 times one million.
        send("reportRevenue", "key-a", Map.of("amount", 2.01, "currency", "USD"));
        send("reportUserProfile", "key-b", Map.of("attributes", Map.of("plan", "gold")));
        send("reportECommerce", "key-a", Map.of("type", "addCartItem", "product", "film-7", "price", 2.5));
        // key-b's expected list has no e-commerce entry, so this wishlist event produces no
        // report.
        send("reportECommerce", "key-b", Map.of("type", "wishlist", "product", "film-7", "price", 2.5));
        // The error is null here, so the recorded report ends in null.
        send("reportNamedPluginError", "key-b", "e1", null, "crashed");

        assertEquals(List.of("reportEvent[app_open]",
                "reportRevenue[Revenue[priceMicros=2010000, currency=USD]]",
                "reportECommerce[ECommerceEvent[type=addCartItem, sku=film-7, price=2.5]]"), reports("key-a"));
        assertEquals(List.of("reportEvent[play, {\"id\":7}]",
                "reportUserProfile[UserProfile[attributes={plan=gold}]]",
                "pluginExtension.reportError[e1, crashed, null]"), reports("key-b"));
    }

    @Test
    public void errorsGoThroughThePluginExtension() {
        send("reportPluginError", "key-a", ERROR, "crashed");
        send("reportNamedPluginError", "key-a", "e2", ERROR, "crashed");
        send("reportUnhandledException", "key-a", ERROR);

        // The error map's message and stackTrace become the plugin error details in each report.
        String details = "PluginErrorDetails[message=boom, stacktrace=at main]";
        assertEquals(List.of("pluginExtension.reportError[" + details + ", crashed]",
                "pluginExtension.reportError[e2, crashed, " + details + "]",
                "pluginExtension.reportUnhandledException[" + details + "]"), reports("key-a"));
    }

    @Test
    public void badMessagesReplyAnErrorAndDetachClearsTheChannel() {
        assertTrue(((Map<?, ?>) send("noSuchMethod", "key-a")).containsKey("error"));
        // A null error for reportPluginError gets an error reply, just as an unknown method does.
        assertTrue(((Map<?, ?>) send("reportPluginError", "key-a", null, "crashed")).containsKey("error"));
        // Neither bad message created a reporter.
        assertTrue(YandexMetrica.reporters.isEmpty());

        engine.destroy();
        // After the engine is destroyed the reply is null rather than a map, so nothing answers on
        // the channel.
        assertNull(send("reportEvent", "key-a", "app_open"));
    }
}
