package app.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tracks.RunnableSpecList;
import u1.RunStats;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunStatsTest {

    @Test
    public void countsTracksExcludedNow() {
        long[] excludedUntilMs = {0, SystemClock.elapsedRealtime() + 1000, 0, SystemClock.elapsedRealtime() + 1};
        RunStats stats = ImageLoader.buildRunStats(new RunnableSpecList() {
            @Override
            public int length() {
                return excludedUntilMs.length;
            }

            @Override
            public boolean isExcluded(int index, long nowMs) {
                return excludedUntilMs[index] > nowMs;
            }
        });
        assertEquals(1, stats.locations);
        assertEquals(0, stats.excludedLocations);
        assertEquals(4, stats.tracks);
        assertEquals(2, stats.excludedTracks);
    }
}
