// Stand-in for ExoPlayer's internal DASH media source (DashMediaSource, here named k_2): loads the manifest and hands it to the chunk sources of its periods.
package com.google.android.exoplayer2.source.dash;

import java.util.List;
import java.util.function.Supplier;

import manifest.Manifest;

import selection.TrackSelection;

public final class k_2 {
    private final Supplier<Manifest> manifestLoader;
    private final List<TrackSelection> periods;
    private Manifest manifest;

    public k_2(Supplier<Manifest> manifestLoader, List<TrackSelection> periods) {
        this.manifestLoader = manifestLoader;
        this.periods = periods;
    }

    /** Processes the current manifest again: each period's chunk source gets it. */
    public static void D(k_2 source) {
        for (int i = 0; i < source.periods.size(); i++) {
            source.periods.get(i).updateSelectedTrack(source.manifest, i);
        }
    }

    /** Starts a manifest refresh: loads the manifest, then processes it. */
    public static void E(k_2 source) {
        source.manifest = source.manifestLoader.get();
        D(source);
    }
}
