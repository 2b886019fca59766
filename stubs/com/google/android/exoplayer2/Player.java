// Stand-in for ExoPlayer 2.9's Player (the served ExoPlayer versions no longer have the API the app
// calls): the player's controls and states, and the listener the app implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    /** Not prepared, or stopped. */
    int STATE_IDLE = 1;
    /** Prepared, but not yet able to play. */
    int STATE_BUFFERING = 2;
    /** Able to play at once; plays while playWhenReady is true. */
    int STATE_READY = 3;
    /** Played to the end; the stand-in, reading no media, never gets here. */
    int STATE_ENDED = 4;

    /**
     * Told of the player's changes on the main thread. Every method does nothing unless
     * overridden.
     */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        /** Called when playWhenReady or the playback state (STATE_*) changes. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    /** One of STATE_IDLE, STATE_BUFFERING and STATE_READY; the stand-in, reading no media, never ends. */
    int getPlaybackState();

    /** Seeks in the current window; C.TIME_UNSET seeks to its start. */
    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    /** The position in the current window, in milliseconds. */
    long getContentPosition();

    /** Goes back to STATE_IDLE; prepare starts again. */
    void stop();

    /** Drops the listeners and pending notices; the player is not used after this. */
    void release();
}
