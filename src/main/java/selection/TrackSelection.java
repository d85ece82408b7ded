/*
 * Extends ChunkProvider with calls to replace the track list and to update the selection for a
 * manifest and period.
 */
package selection;

import chunk.ChunkProvider;

import manifest.Manifest;

import tracks.RunnableSpecList;

/**
 * 轨道选择
 */
public interface TrackSelection extends ChunkProvider {

    void setTracks(RunnableSpecList tracks);

    void updateSelectedTrack(Manifest manifest, int period);
}
