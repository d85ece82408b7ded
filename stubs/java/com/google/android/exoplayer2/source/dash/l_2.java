// Stand-in for ExoPlayer's internal DASH representation holder (DefaultDashChunkSource.RepresentationHolder, here named l_2): segment times from a segment index.
package com.google.android.exoplayer2.source.dash;

import selection.SegmentIndex;

public final class l_2 {
    private final SegmentIndex segmentIndex;
    private final long periodDurationUs;

    public l_2(SegmentIndex segmentIndex, long periodDurationUs) {
        this.segmentIndex = segmentIndex;
        this.periodDurationUs = periodDurationUs;
    }

    /** Start time of a segment. */
    public long i(long segmentNum) {
        return segmentIndex.getSegmentTimeUs(segmentNum);
    }

    /** End time of a segment. */
    public long k(long segmentNum) {
        return i(segmentNum) + segmentIndex.getSegmentDurationUs(segmentNum, periodDurationUs);
    }
}
