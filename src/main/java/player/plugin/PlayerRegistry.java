/*
 * Builds a PlayerChannelHolder on attach, with asset path resolvers, and answers method calls.
 * init, create, preCache and stopPreCache need no player. Every other method looks up a
 * BetterPlayer in players by its textureId argument and replies with an error when none is there.
 * Players stay in the map until dispose, init or detach, each of which calls BetterPlayer.dispose.
 * Pre-caching is handed to WorkManager as work tagged with its URL.
 */
package player.plugin;

import android.os.Handler;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jhomlala.better_player.CacheWorker;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCallHandler;
import io.flutter.plugin.common.Result;

import io.flutter.view.TextureRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import player.registrar.PluginBinding;
import player.registrar.PluginLifecycle;

/**
 * The better_player_channel plugin: creates players on textures and answers Dart's calls on them,
 * keeping each player under its texture id.
 */
public final class PlayerRegistry implements PluginLifecycle, MethodCallHandler {
    /**
     * Keyed by textureId; register puts a player under its own id and replaces any earlier player
     * with that id.
     */
    final Map<Long, BetterPlayer> players = new HashMap<>();
    private PlayerChannelHolder holder;

    @Override
    public void onAttached(PluginBinding binding) {
        // Assets resolve under flutter_assets, or under flutter_assets/packages/<package> for a
        // package asset; setDataSource uses both resolvers.
        holder = new PlayerChannelHolder(binding.getApplicationContext(), binding.getBinaryMessenger(),
                path -> "flutter_assets/" + path,
                (path, packageName) -> "flutter_assets/packages/" + packageName + "/" + path,
                binding.getTextureRegistry());
        holder.setHandler(this);
    }

    @Override
    public void onDetached(PluginBinding binding) {
        disposeAll();
        holder.clearHandler();
        holder = null;
    }

    static void register(PlayerRegistry registry, BetterPlayer player) {
        registry.players.put(player.textureId, player);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "init":
                // init releases every existing player and empties the map before replying.
                disposeAll();
                result.success(null);
                return;
            case "create":
                // The texture id names the new player's event channel and is the key Dart sends
                // back in later calls.
                TextureRegistry.SurfaceTextureEntry entry = holder.getRenderer().createSurfaceTexture();
                BetterPlayer created = new BetterPlayer(holder.getContext(), holder.getMessenger(), entry,
                        new BufferConfig(call.argument("minBufferMs"), call.argument("maxBufferMs"),
                                call.argument("bufferForPlaybackMs"), call.argument("bufferForPlaybackAfterRebufferMs")));
                // The new player is handed to a RegistrationRunnable posted to run later on the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new RegistrationRunnable(this, created));
                result.success(Collections.singletonMap("textureId", entry.id()));
                return;
            case "preCache":
                preCache(call.argument("dataSource"));
                result.success(null);
                return;
            case "stopPreCache":
                // preCache tags its work with the URL, so passing the same URL cancels it; a tag
                // with no work cancels nothing.
                WorkManager.getInstance(holder.getContext()).cancelAllWorkByTag(call.argument("url"));
                result.success(null);
                return;
        }
        // Read through Number so an Integer or a Long from Dart both work; every method reaching
        // here needs a textureId.
        long textureId = ((Number) call.argument("textureId")).longValue();
        BetterPlayer player = players.get(textureId);
        if (player == null) {
            result.error("Unknown textureId", "No video player associated with texture id " + textureId, null);
            return;
        }
        switch (call.method) {
            case "setDataSource":
                setDataSource(player, call.argument("dataSource"));
                break;
            case "setLooping":
                player.setLooping(call.argument("looping"));
                break;
            case "setVolume":
                player.setVolume(((Number) call.argument("volume")).doubleValue());
                break;
            case "play":
                player.play();
                break;
            case "pause":
                player.pause();
                break;
            case "seekTo":
                player.seekTo(((Number) call.argument("location")).longValue());
                break;
            case "position":
                // Replies with the position in milliseconds and returns, so the null success below
                // is not sent too.
                result.success(player.getPosition());
                return;
            case "dispose":
                player.dispose();
                // Removed after dispose, so later calls with this id get the Unknown textureId
                // error.
                players.remove(textureId);
                break;
            default:
                // Reached only with a known textureId, because the lookup comes first.
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    @SuppressWarnings("unchecked")
    private void setDataSource(BetterPlayer player, Map<String, Object> dataSource) {
        String asset = (String) dataSource.get("asset");
        if (asset != null) {
            String packageName = (String) dataSource.get("package");
            // Example: asset videos/a.mp4 in package ui gives
            // flutter_assets/packages/ui/videos/a.mp4; with no package it gives
            // flutter_assets/videos/a.mp4.
            String key = packageName != null ? holder.getPairResolver().resolve(asset, packageName) : holder.getPathResolver().resolve(asset);
            // Assets are read without headers and never through the cache; uri and the cache
            // settings are ignored.
            player.setDataSource("asset:///" + key, PlayerCache.upstream(holder.getContext(), null));
            return;
        }
        Map<String, String> headers = (Map<String, String>) dataSource.get("headers");
        // Only a Boolean true turns on the cache; null or false reads straight from upstream with
        // the headers. maxCacheSize is read only in the cached case.
        player.setDataSource((String) dataSource.get("uri"), Boolean.TRUE.equals(dataSource.get("useCache"))
                ? PlayerCache.factory(holder.getContext(), headers, ((Number) dataSource.get("maxCacheSize")).longValue())
                : PlayerCache.upstream(holder.getContext(), headers));
    }

    private void preCache(Map<String, Object> dataSource) {
        String url = (String) dataSource.get("uri");
        Data data = new Data.Builder()
                .putString("url", url)
                .putLong("preCacheSize", ((Number) dataSource.get("preCacheSize")).longValue())
                .putLong("maxCacheSize", ((Number) dataSource.get("maxCacheSize")).longValue())
                .build();
        WorkManager.getInstance(holder.getContext())
                .enqueue(new OneTimeWorkRequest.Builder(CacheWorker.class).addTag(url).setInputData(data).build());
    }

    private void disposeAll() {
        for (BetterPlayer player : players.values()) {
            player.dispose();
        }
        // Cleared after the loop rather than during it, because removing from a HashMap while
        // iterating its values throws ConcurrentModificationException.
        players.clear();
    }
}
