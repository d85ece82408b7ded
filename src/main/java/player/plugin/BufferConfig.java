/*
 * Holds four immutable int buffer settings, which default to 50000, 50000, 2500 and 5000.
 */
package player.plugin;

public final class BufferConfig {

    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;

    public BufferConfig() {
        this.minBufferMs = 50000;
        this.maxBufferMs = 50000;
        this.bufferForPlaybackMs = 2500;
        this.bufferForPlaybackAfterRebufferMs = 5000;
    }

    /**
     * Each null argument falls back to the no-argument default, so BufferConfig(null, 30000, null,
     * null) gives 50000, 30000, 2500 and 5000.
     */
    public BufferConfig(Integer minBufferMs, Integer maxBufferMs, Integer bufferForPlaybackMs, Integer bufferForPlaybackAfterRebufferMs) {
        this.minBufferMs = minBufferMs != null ? minBufferMs : 50000;
        this.maxBufferMs = maxBufferMs != null ? maxBufferMs : 50000;
        this.bufferForPlaybackMs = bufferForPlaybackMs != null ? bufferForPlaybackMs : 2500;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs != null ? bufferForPlaybackAfterRebufferMs : 5000;
    }
}
