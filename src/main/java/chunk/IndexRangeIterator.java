package chunk;

import java.util.NoSuchElementException;

/** Steps through the chunk indices fromIndex..toIndex; before the first {@link #next()} it is on none. */
public abstract class IndexRangeIterator {
    private final long fromIndex;
    private final long toIndex;
    private long currentIndex;

    public IndexRangeIterator(long fromIndex, long toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.currentIndex = fromIndex - 1;
    }

    /** Moves to the next chunk; false once past the last one. */
    public boolean next() {
        currentIndex++;
        return currentIndex <= toIndex;
    }

    public abstract long getChunkStartTimeUs();

    public abstract long getChunkEndTimeUs();

    protected final void checkInBounds() {
        if (currentIndex < fromIndex || currentIndex > toIndex) {
            throw new NoSuchElementException();
        }
    }

    protected final long getCurrentIndex() {
        return currentIndex;
    }
}
