/*
 * Tests the single-segment index wrapped around a three-chunk ChunkIndex: the segment number found
 * for a time, clamping at both ends, the segment count, and a range that walks chunk times and
 * stops at its last segment.
 */
package selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.source.dash.l_2;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentIndexTest {
    // Three segments at 1000, 2000, 3000 us in the file, which starts 1000 us before the period.
    private final SingleSegmentIndex index = new SingleSegmentIndex(new ChunkIndex(
            new int[] {100, 200, 300}, new long[] {50, 150, 350},
            new long[] {1000, 1000, 500}, new long[] {1000, 2000, 3000}), 1000);

    @Test
    public void segmentNumOfTimes() {
        // The file times less the 1000 us offset give 0, 1000 and 2000 in the period. So 999 falls
        // in segment 0 and 1000 starts segment 1, while -500 and 9000 clamp to 0 and 2.
        assertEquals(0, index.getSegmentNum(-500, 0));
        assertEquals(0, index.getSegmentNum(999, 0));
        assertEquals(1, index.getSegmentNum(1000, 0));
        assertEquals(1, index.getSegmentNum(1500, 0));
        assertEquals(2, index.getSegmentNum(9000, 0));
        // Segment 1 starts at 2000 in the file, which is 1000 in the period.
        assertEquals(1000, index.getSegmentTimeUs(1));
        assertEquals(3, index.getSegmentCount(0));
    }

    @Test
    public void chunkTimesOfARange() {
        // The range covers segments 1 and 2. Two calls to next leave it on segment 2, which starts
        // at 3000 less 1000 and lasts 500 us, so it runs from 2000 to 2500.
        ChunkIndexRange range = new ChunkIndexRange(new l_2(index, 2500), 1, 2);
        assertTrue(range.next());
        assertTrue(range.next());
        assertEquals(2000, range.getChunkStartTimeUs());
        assertEquals(2500, range.getChunkEndTimeUs());
        // A third next returns false, and asking for a time past the end must then throw
        // NoSuchElementException rather than return a value.
        assertFalse(range.next());
        try {
            range.getChunkEndTimeUs();
            throw new AssertionError("past the end");
        } catch (NoSuchElementException expected) {
        }
    }
}
