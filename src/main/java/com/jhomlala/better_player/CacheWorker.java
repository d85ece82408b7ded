/*
 * Runs as a background job that pre-fills the player's disk cache for one URL. doWork builds a
 * cache writer over a cache-backed data source and runs it, while a progress listener calls
 * reportProgress. onStopped may cancel the writer from another thread.
 */
package com.jhomlala.better_player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;

import player.plugin.CacheProgressListener;
import player.plugin.PlayerCache;

/**
 * Writes the first preCacheSize bytes of a URL into the player's cache, logging each tenth of the
 * way.
 */
public final class CacheWorker extends Worker {
    private static final String TAG = "CacheWorker";
    /**
     * Volatile because onStopped reads it on a different thread than the one doWork writes it on.
     */
    private volatile CacheWriter cacheWriter;
    private int lastReportedPercent;

    public CacheWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();
        String url = data.getString("url");
        long preCacheSize = data.getLong("preCacheSize", 0);
        try {
            cacheWriter = new CacheWriter(
                    PlayerCache.factory(getApplicationContext(), null, data.getLong("maxCacheSize", 0)).createDataSource(),
                    new DataSpec(Uri.parse(url), 0, preCacheSize), null,
                    new CacheProgressListener(preCacheSize, this, url));
            // Blocks until the range is cached; any exception, here or while building the writer,
            // is logged and ends the job as failure.
            cacheWriter.cache();
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "Failed to pre cache " + url, e);
            return Result.failure();
        }
    }

    @Override
    public void onStopped() {
        CacheWriter writer = cacheWriter;
        if (writer != null) {
            writer.cancel();
        }
    }

    public static void reportProgress(long preCacheSize, CacheWorker worker, String url, long cachedBytes) {
        // With preCacheSize 2000000 and 500000 bytes cached, percent is 25.
        int percent = (int) (cachedBytes * 100 / preCacheSize);
        // Logs only after a rise of at least ten points: starting from 0, 25 logs, and the next
        // log needs 35.
        if (percent >= worker.lastReportedPercent + 10) {
            worker.lastReportedPercent = percent;
            Log.d(TAG, "Completed pre cache of " + url + ": " + percent + "%");
        }
    }
}
