package manifest;

/** A byte range of a URL: {@code length} bytes from {@code start}. */
public final class SegmentUrl {
    public final String url;
    public final long start;
    public final long length;

    public SegmentUrl(String url, long start, long length) {
        this.url = url;
        this.start = start;
        this.length = length;
    }
}
