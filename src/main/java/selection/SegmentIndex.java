package selection;

import manifest.SegmentUrl;

/**
 * 段索引：在段编号、时间和段地址之间进行转换。
 */
public interface SegmentIndex {

    /**
     * 将段编号转换为其起始时间（以微秒为单位）。
     *
     * @param segmentNum 段号。
     * @return 段的起始时间（以微秒为单位）。
     */
    long getSegmentTimeUs(long segmentNum);

    /**
     * 将时间（以微秒为单位）转换为段编号。
     *
     * @param timeUs           时间（以微秒为单位）。
     * @param windowDurationUs 段窗口的时长（以微秒为单位）。
     * @return 段号。
     */
    long getSegmentNum(long timeUs, long windowDurationUs);

    /**
     * 返回段的持续时间（以微秒为单位）。
     *
     * @param sequenceNumber   段序列号。
     * @param windowDurationUs 段窗口的时长（以微秒为单位）。
     * @return 段的持续时间（以微秒为单位）。
     */
    long getSegmentDurationUs(long sequenceNumber, long windowDurationUs);

    long getFirstSegmentNum(long windowDurationUs, long segmentCount);

    long getAvailabilityStartUs(long sequenceNumber, long availabilityStartTimeMs);

    /**
     * 返回给定段的地址。
     * @param sequenceNumber 段的序列号。
     * @return 对应段的地址。
     */
    SegmentUrl getSegmentUrl(long sequenceNumber);

    boolean isExplicit();

    long getFirstAvailableSegmentNum();

    long getSegmentCount(long periodDurationUs);

    long getLastAvailableSegmentNum(long windowDurationUs, long segmentCount);
}
