/*
 * Checks that ImageLoader.buildFallbackOptions counts tracks by asking the list which are excluded
 * now, and reports a single location with none excluded.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.FallbackOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tracks.RunnableSpecList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FallbackOptionsTest {

    @Test
    public void countsTracksExcludedNow() {
        // Indices 1 and 3 end in the future, so 2 of 4 tracks are excluded; Robolectric's shadowed
        // clock does not advance on its own, so now plus one millisecond still counts.
        long[] excludedUntilMs = {0, SystemClock.elapsedRealtime() + 1000, 0, SystemClock.elapsedRealtime() + 1};
        FallbackOptions options = ImageLoader.buildFallbackOptions(new RunnableSpecList() {
            @Override
            public int length() {
                return excludedUntilMs.length;
            }

            @Override
            public boolean isExcluded(int index, long nowMs) {
                // A track is excluded only while its end time is strictly after nowMs.
                return excludedUntilMs[index] > nowMs;
            }
        });
        assertEquals(1, options.numberOfLocations);
        assertEquals(0, options.numberOfExcludedLocations);
        assertEquals(4, options.numberOfTracks);
        assertEquals(2, options.numberOfExcludedTracks);
    }
}
