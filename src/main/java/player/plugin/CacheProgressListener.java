/*
 * Turns cache-writer progress callbacks into CacheWorker.reportProgress calls tagged with a fixed
 * request id and item id.
 */
package player.plugin;

import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.jhomlala.better_player.CacheWorker;

public final class CacheProgressListener implements CacheWriter.ProgressListener {
    public final long requestId;
    public final String itemId;
    public final CacheWorker cacheWorker;

    public CacheProgressListener(long requestId, CacheWorker cacheWorker, String itemId) {
        this.requestId = requestId;
        this.cacheWorker = cacheWorker;
        this.itemId = itemId;
    }

    @Override
    public final void onProgress(long totalBytes, long cachedBytes, long contentLength) {
        // Only the cached byte count is passed on; totalBytes and contentLength are dropped.
        CacheWorker.reportProgress(requestId, cacheWorker, itemId, cachedBytes);
    }
}
