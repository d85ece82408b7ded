/*
 * Adapts a ChunkIndex to SegmentIndex. Segment numbers are array positions, times are shifted by
 * timeOffsetUs, and each segment's address is a byte range with no URL.
 */
package selection;

import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.util.Util;

import manifest.SegmentUrl;

public final class SingleSegmentIndex implements SegmentIndex {
    private final ChunkIndex segmentIndex;
    private final long timeOffsetUs;

    public SingleSegmentIndex(ChunkIndex segmentIndex, long timeOffsetUs) {
        this.segmentIndex = segmentIndex;
        this.timeOffsetUs = timeOffsetUs;
    }

    @Override
    public final long getSegmentTimeUs(long segmentNum) {
        // Stored times include the offset, so it is subtracted here and added in getSegmentNum;
        // with timesUs [0, 2000000] and an offset of 1000000, segment 1 starts at 1000000.
        return this.segmentIndex.timesUs[(int) segmentNum] - this.timeOffsetUs;
    }

    @Override
    public final long getSegmentNum(long timeUs, long windowDurationUs) {
        // binarySearchFloor returns the last index whose time is at or below the value, clamped to
        // 0 when the value is below every entry; asking for 1500000 with the offset above searches
        // 2500000 and returns 1.
        return Util.binarySearchFloor(this.segmentIndex.timesUs, timeUs + this.timeOffsetUs, true, true);
    }

    @Override
    public final long getSegmentDurationUs(long segmentNum, long windowDurationUs) {
        // The window duration is ignored, and durations come straight from the index.
        return this.segmentIndex.durationsUs[(int) segmentNum];
    }

    @Override
    public final long getFirstSegmentNum(long windowDurationUs, long segmentCount) {
        return 0L;
    }

    @Override
    public final long getAvailabilityStartUs(long segmentNum, long availabilityStartTimeMs) {
        return -9223372036854775807L;
    }

    @Override
    public final SegmentUrl getSegmentUrl(long segmentNum) {
        int position = (int) segmentNum;
        // The address has no URL, only the byte offset and size taken from the index.
        return new SegmentUrl(null, this.segmentIndex.offsets[position], this.segmentIndex.sizes[position]);
    }

    @Override
    public final boolean isExplicit() {
        return true;
    }

    @Override
    public final long getFirstAvailableSegmentNum() {
        return 0L;
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        return this.segmentIndex.length;
    }

    @Override
    public final long getLastAvailableSegmentNum(long windowDurationUs, long segmentCount) {
        // The count and the last available number both equal the index length.
        return this.segmentIndex.length;
    }
}
