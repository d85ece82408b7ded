// Stand-in for ExoPlayer's internal default DASH chunk source (DefaultDashChunkSource, here named m_2): keeps what it is built with and the manifest and tracks it is given.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.util.Clock;

import java.util.List;

import manifest.Manifest;

import selection.RandomTrackSelector;
import selection.TrackSelection;

import source.ErrorThrower;
import source.Source;

import tracks.RunnableSpecList;

/**
 * Keeps its constructor arguments and, on each update, just the new manifest and period index or
 * the new tracks; unlike ExoPlayer's DefaultDashChunkSource, it never rebuilds per-representation
 * segment state or loads chunks.
 */
public final class m_2 implements TrackSelection {
    public final Clock clock;
    public final ErrorThrower errorThrower;
    public final RandomTrackSelector alternateSelector;
    public final int[] adaptationSetIndices;
    public final int trackType;
    public final Source dataSource;
    public final long elapsedRealtimeOffsetMs;
    public final int maxSegmentsPerLoad;
    public final boolean enableEventMessageTrack;
    public final List closedCaptionFormats;
    public final p emsgHandler;
    public Manifest manifest;
    public int periodIndex;
    public RunnableSpecList tracks;

    public m_2(Clock clock, ErrorThrower errorThrower, Manifest manifest, RandomTrackSelector alternateSelector,
            int periodIndex, int[] adaptationSetIndices, RunnableSpecList tracks, int trackType, Source dataSource,
            long elapsedRealtimeOffsetMs, int maxSegmentsPerLoad, boolean enableEventMessageTrack,
            List closedCaptionFormats, p emsgHandler) {
        this.clock = clock;
        this.errorThrower = errorThrower;
        this.manifest = manifest;
        this.alternateSelector = alternateSelector;
        this.periodIndex = periodIndex;
        this.adaptationSetIndices = adaptationSetIndices;
        this.tracks = tracks;
        this.trackType = trackType;
        this.dataSource = dataSource;
        this.elapsedRealtimeOffsetMs = elapsedRealtimeOffsetMs;
        this.maxSegmentsPerLoad = maxSegmentsPerLoad;
        this.enableEventMessageTrack = enableEventMessageTrack;
        this.closedCaptionFormats = closedCaptionFormats;
        this.emsgHandler = emsgHandler;
    }

    @Override
    public void setTracks(RunnableSpecList tracks) {
        this.tracks = tracks;
    }

    @Override
    public void updateSelectedTrack(Manifest manifest, int period) {
        this.manifest = manifest;
        this.periodIndex = period;
    }
}
