/*
 * Builds an ExoPlayer whose load control comes from a BufferConfig, and renders it to a Surface
 * over the texture entry. Its state changes become maps sent through a QueuingEventSink, so events
 * raised before Dart listens are kept. A MediaSessionCompat gets the play state and position from
 * runPendingTask. play and pause refresh that state, and while playing, positionTask is posted
 * again a second later. dispose stops the pending task and then releases the session, the player,
 * the surface and the texture.
 */
package player.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Surface;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import io.flutter.view.TextureRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One video player: an ExoPlayer drawing on a Flutter texture, its events on
 * better_player_channel/videoEvents&lt;textureId&gt;, and a media session that takes seeks.
 */
final class BetterPlayer {
    /**
     * Equals the texture entry's id; PlayerRegistry keys players by it, and the event channel name
     * ends with it.
     */
    final long textureId;
    final DefaultLoadControl loadControl;
    final ExoPlayer exoPlayer;
    private final TextureRegistry.SurfaceTextureEntry textureEntry;
    private final Surface surface;
    private final EventChannel eventChannel;
    private final QueuingEventSink eventSink = new QueuingEventSink();
    private final MediaSessionCompat mediaSession;
    /**
     * Bound to the main looper, so positionTask runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerTask positionTask = new PlayerTask(this);
    /**
     * Set on the first READY state after a source is set, so the initialized event goes out once
     * per source.
     */
    private boolean isInitialized;

    BetterPlayer(Context context, BinaryMessenger messenger, TextureRegistry.SurfaceTextureEntry textureEntry, BufferConfig bufferConfig) {
        this.textureEntry = textureEntry;
        this.textureId = textureEntry.id();
        // The four values are milliseconds in DefaultLoadControl's order: minimum buffer, maximum
        // buffer, buffer before starting, and buffer before resuming after a rebuffer.
        loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferConfig.minBufferMs, bufferConfig.maxBufferMs,
                        bufferConfig.bufferForPlaybackMs, bufferConfig.bufferForPlaybackAfterRebufferMs)
                .build();
        exoPlayer = new ExoPlayer.Builder(context).setLoadControl(loadControl).build();
        // The Surface wraps the entry's SurfaceTexture, so frames ExoPlayer renders appear on the
        // Flutter texture.
        surface = new Surface(textureEntry.surfaceTexture());
        exoPlayer.setVideoSurface(surface);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Later READY states, such as after a seek or a rebuffer, send nothing because the
                // flag is already set.
                if (state == Player.STATE_READY && !isInitialized) {
                    isInitialized = true;
                    Map<String, Object> event = new HashMap<>();
                    event.put("event", "initialized");
                    // getDuration is in milliseconds and is C.TIME_UNSET while the duration is
                    // unknown.
                    event.put("duration", exoPlayer.getDuration());
                    Format format = exoPlayer.getVideoFormat();
                    // getVideoFormat is null for media without a chosen video track, so width and
                    // height are then left out of the event.
                    if (format != null) {
                        event.put("width", format.width);
                        event.put("height", format.height);
                    }
                    eventSink.success(event);
                } else if (state == Player.STATE_ENDED) {
                    // With REPEAT_MODE_ALL the player does not reach STATE_ENDED, so completed is
                    // sent only when looping is off.
                    eventSink.success(Collections.singletonMap("event", "completed"));
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                eventSink.error("VideoError", "Video player had error " + error, "");
            }
        });
        mediaSession = new MediaSessionCompat(context, "BetterPlayer");
        mediaSession.setCallback(new SessionSeekCallback(this));
        mediaSession.setActive(true);
        exoPlayer.addListener(new PlayerEventListener(this));
        // For texture id 3 the channel name is better_player_channel/videoEvents3.
        eventChannel = new EventChannel(messenger, "better_player_channel/videoEvents" + textureId);
        eventChannel.setStreamHandler(new PlayerStreamHandler(this));
    }

    void setDataSource(String uri, DataSource.Factory dataSourceFactory) {
        // Cleared before the new source is prepared, so its first READY sends a fresh initialized
        // event with the new duration and size.
        isInitialized = false;
        // The MediaItem is built from the uri alone; headers and caching come only from the
        // factory passed in.
        exoPlayer.setMediaSource(new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri)));
        exoPlayer.prepare();
    }

    void play() {
        exoPlayer.setPlayWhenReady(true);
        // Refreshes the session's state at once instead of waiting for the next posted task.
        runPendingTask(this);
    }

    void pause() {
        exoPlayer.setPlayWhenReady(false);
        runPendingTask(this);
    }

    void setLooping(boolean looping) {
        exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    void setVolume(double volume) {
        // ExoPlayer takes a float gain, where 0 is silent and 1 is full; the double is narrowed
        // without clamping.
        exoPlayer.setVolume((float) volume);
    }

    void seekTo(long location) {
        exoPlayer.seekTo(location);
    }

    long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    void dispose() {
        // The pending positionTask is removed first, so it cannot publish to a released session or
        // player.
        handler.removeCallbacks(positionTask);
        // Unregisters the channel's handler, so Dart's listen and cancel calls no longer reach
        // this player.
        eventChannel.setStreamHandler(null);
        mediaSession.release();
        exoPlayer.release();
        // The Surface is released before the texture entry whose SurfaceTexture it draws on.
        surface.release();
        textureEntry.release();
    }

    /**
     * These static accessors return private members to other classes of the package, so the fields
     * stay private.
     */
    static MediaSessionCompat getMediaSession(BetterPlayer player) {
        return player.mediaSession;
    }

    static long getDuration(BetterPlayer player) {
        return player.exoPlayer.getDuration();
    }

    static QueuingEventSink getEventSink(BetterPlayer player) {
        return player.eventSink;
    }

    static void seekFromSession(BetterPlayer player, long position) {
        player.seekTo(position);
    }

    /** Publishes the position to the media session, again each second while playing. */
    static void runPendingTask(BetterPlayer player) {
        // playWhenReady decides the published state, so a player that is buffering but set to play
        // counts as playing.
        boolean playing = player.exoPlayer.getPlayWhenReady();
        // Removing first keeps at most one positionTask queued, however often this runs.
        player.handler.removeCallbacks(player.positionTask);
        // Example: playing at 5000 ms publishes STATE_PLAYING at 5000 with speed 1, and the task
        // is posted again; paused publishes STATE_PAUSED and posts nothing.
        player.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        player.exoPlayer.getCurrentPosition(), 1f)
                .build());
        if (playing) {
            player.handler.postDelayed(player.positionTask, 1000);
        }
    }
}
