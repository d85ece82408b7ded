/*
 * Creates a TrackSelection from a manifest, a RandomTrackSelector, playback settings and an
 * optional SourceListener. DashChunkSourceFactory implements it by building an m_2 with a newly
 * requested Source on each call.
 */
package selection;

import com.google.android.exoplayer2.source.dash.p;

import java.util.List;

import manifest.Manifest;

import player.PlayerHandle;

import source.ErrorThrower;
import source.SourceListener;

import tracks.RunnableSpecList;

public interface TrackSelectionFactory {

    /**
     * 返回匹配的{@link TrackSelection}
     */
    public TrackSelection createTrackSelection(
            ErrorThrower group,
            Manifest streamKeys,
            RandomTrackSelector alternateTrackSelector,
            int minUpdateInterval,
            int[] manifestError,
            RunnableSpecList rng,
            int maxHeight,
            long minBufferMKV,
            boolean playbackTimeUs,
            List listeners,
            p sideloadedTextTracks,
            SourceListener cmcdConfiguration,
            PlayerHandle transferListener);
}
