/*
 * Builds an m_2 track selection for each request. Each call asks the SourceFactory for a Source,
 * attaches the optional SourceListener to it, and passes it to the m_2 constructor along with the
 * caller's arguments, the default clock and a fixed stripe count.
 */
package selection;

import com.google.android.exoplayer2.source.dash.m_2;
import com.google.android.exoplayer2.source.dash.p;
import com.google.android.exoplayer2.util.Clock;

import java.util.List;

import manifest.Manifest;

import player.PlayerHandle;

import source.ErrorThrower;
import source.Source;
import source.SourceFactory;
import source.SourceListener;

import tracks.RunnableSpecList;

public final class DashChunkSourceFactory implements TrackSelectionFactory {

    private final Clock clock;
    private final SourceFactory sourceFactory;
    /**
     * This is set to 1 in the constructor and passed unchanged to every m_2 built here.
     */
    private final int stripeCount;

    public DashChunkSourceFactory(SourceFactory sourceFactory) {
        Clock clock = Clock.DEFAULT;
        this.clock = clock;
        this.sourceFactory = sourceFactory;
        this.stripeCount = 1;
    }

    @Override
    public final TrackSelection createTrackSelection(
            ErrorThrower group,
            Manifest streamKeys,
            RandomTrackSelector alternateTrackSelector,
            int minUpdateInterval,
            int[] manifestError,
            RunnableSpecList rng,
            int maxHeight,
            long minBufferMKV,
            boolean reusePeriodKeyframeTimeIndex,
            List listeners,
            p sideloadedTextTracks,
            SourceListener cmcdConfiguration,
            PlayerHandle transferListener) {
        // Each call requests its own Source from the factory instead of reusing one held by this
        // object.
        Source dataSource = this.sourceFactory.createSource();
        // A null listener is allowed and simply skipped.
        if (cmcdConfiguration != null) {
            dataSource.addListener(cmcdConfiguration);
        }
        // Arguments are passed by position, so this order must match the m_2 constructor's
        // parameter order.
        return new m_2(
                this.clock,
                group,
                streamKeys,
                alternateTrackSelector,
                minUpdateInterval,
                manifestError,
                rng,
                maxHeight,
                dataSource,
                minBufferMKV,
                this.stripeCount,
                reusePeriodKeyframeTimeIndex,
                listeners,
                sideloadedTextTracks);
    }
}
