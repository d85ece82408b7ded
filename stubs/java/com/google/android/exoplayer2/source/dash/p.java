// Stand-in for ExoPlayer's internal emsg track handler of a DASH period (PlayerEmsgHandler.PlayerTrackEmsgHandler, here named p): passed through, nothing calls it.
package com.google.android.exoplayer2.source.dash;

public final class p {
}
