package player.plugin;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.Map;

/**
 * The plugin's one cache of media bytes, which the players read and the pre-cache worker fills.
 */
public final class PlayerCache {
    private static SimpleCache cache;

    private PlayerCache() {
    }

    private static synchronized SimpleCache get(Context context, long maxCacheSize) {
        if (cache == null) {
            cache = new SimpleCache(new File(context.getCacheDir(), "betterPlayerCache"),
                    new LeastRecentlyUsedCacheEvictor(maxCacheSize), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }

    /** Reads a URL, asset or file, sending headers with HTTP requests. */
    static DefaultDataSource.Factory upstream(Context context, Map<String, String> headers) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        if (headers != null) {
            http.setDefaultRequestProperties(headers);
        }
        return new DefaultDataSource.Factory(context, http);
    }

    /** Reads through the cache, filling it from upstream. */
    public static CacheDataSource.Factory factory(Context context, Map<String, String> headers, long maxCacheSize) {
        return new CacheDataSource.Factory()
                .setCache(get(context, maxCacheSize))
                .setUpstreamDataSourceFactory(upstream(context, headers));
    }
}
