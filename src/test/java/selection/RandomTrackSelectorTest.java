/*
 * Tests the random selector over Alternate values: a pick from one entry or none, blocks by the
 * first or second field that end when the Robolectric system clock reaches their expiry, and a
 * weighted pick made only within one group and then kept for later calls.
 */
package selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import manifest.Alternate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RandomTrackSelectorTest {
    private final RandomTrackSelector selector = new RandomTrackSelector();
    private final Alternate x1 = new Alternate("x", 1, 1);
    private final Alternate y2 = new Alternate("y", 2, 1);

    @Test
    public void singleOrNone() {
        assertSame(x1, selector.selectTrack(Collections.singletonList(x1)));
        assertNull(selector.selectTrack(Collections.emptyList()));
    }

    @Test
    public void blockedIdAndGroupAreSkippedUntilExpiry() {
        // Blocking with an Alternate that shares only the id x skips x1, whose group is 1.
        // countDistinctGroups still counts groups 1 and 2 for z and y2.
        selector.blockTrack(new Alternate("x", Integer.MIN_VALUE, 1), 1000);
        assertSame(y2, selector.selectTrack(Arrays.asList(x1, y2)));
        assertEquals(2, selector.countDistinctGroups(Arrays.asList(new Alternate("z", 1, 1), y2)));

        // After reset, blocking z in group 1 skips x1 as well, although its id differs, and only
        // group 2 is left to count.
        selector.reset();
        selector.blockTrack(new Alternate("z", 1, 1), 1000);
        assertSame(y2, selector.selectTrack(Arrays.asList(x1, y2)));
        assertEquals(1, selector.countDistinctGroups(Arrays.asList(x1, y2)));

        // The block lasts 1000 ms, so advancing exactly 1000 ms lifts it. x1 is then chosen over
        // y2 even though it is listed second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertSame(x1, selector.selectTrack(Arrays.asList(y2, x1)));
        assertEquals(2, selector.countDistinctGroups(Arrays.asList(x1, y2)));
    }

    @Test
    public void weighsTheFirstGroupOnlyAndCachesTheChoice() {
        Alternate zero = new Alternate("w", 1, 0);
        Alternate heavy = new Alternate("h", 2, 1000);
        for (int i = 0; i < 20; i++) {
            // heavy comes first with weight 1000 but is in group 2, and zero has weight 0. Each of
            // 20 fresh selectors must still pick x1.
            assertSame(x1, new RandomTrackSelector().selectTrack(Arrays.asList(heavy, zero, x1)));
        }
        Alternate other = new Alternate("o", 1, 1);
        // With equal weights in group 1 the first pick is random, but this selector must return
        // that same object every time, in either list order.
        Alternate first = selector.selectTrack(Arrays.asList(x1, other));
        for (int i = 0; i < 20; i++) {
            assertSame(first, selector.selectTrack(Arrays.asList(other, x1)));
        }
    }
}
