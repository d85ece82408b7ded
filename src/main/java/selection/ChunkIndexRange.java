/*
 * Walks chunk indices from fromIndex to toIndex, with the position kept by IndexRangeIterator. It
 * answers each chunk's start and end time by passing the current index to the wrapped l_2 object,
 * after the inherited checkInBounds call.
 */
package selection;

import chunk.IndexRangeIterator;

import com.google.android.exoplayer2.source.dash.l_2;

/**
 * {@link IndexRangeIterator} 子类，它根据 {@link l_2} 公开段。
 */
public final class ChunkIndexRange extends IndexRangeIterator {
    private final l_2 index;

    public ChunkIndexRange(l_2 index, long fromIndex, long toIndex) {
        super(fromIndex, toIndex);
        this.index = index;
    }

    @Override
    public final long getChunkStartTimeUs() {
        checkInBounds();
        return this.index.i(getCurrentIndex());
    }

    @Override
    public final long getChunkEndTimeUs() {
        checkInBounds();
        return this.index.k(getCurrentIndex());
    }
}
