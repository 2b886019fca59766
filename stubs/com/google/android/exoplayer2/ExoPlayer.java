// Stand-in for ExoPlayer 2.9's ExoPlayer (the served ExoPlayer versions no longer have the API the
// app calls, and no media renderer is rebuilt here): a plain player that reads no media. prepare
// takes it from STATE_IDLE through STATE_BUFFERING to STATE_READY, and while it is READY with
// playWhenReady set its position runs with the clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    /** Position at playingSinceMs, or the position itself while not playing. */
    private long positionMs;
    /** SystemClock.elapsedRealtime() when playing last started, or -1 while not playing. */
    private long playingSinceMs = -1;
    /** Counts prepare, stop and release, so that steps of an earlier prepare are dropped. */
    private int preparation;

    ExoPlayer() {
    }

    /**
     * Starts preparing the source: two separate posts on the main looper move the player to
     * STATE_BUFFERING, then to STATE_READY, each telling the listeners. The source's media is
     * not read.
     */
    public void prepare(MediaSource mediaSource) {
        final int run = ++preparation;
        mainHandler.post(() -> step(run, STATE_BUFFERING));
        mainHandler.post(() -> step(run, STATE_READY));
    }

    private void step(int run, int newState) {
        if (run == preparation) {
            change(newState, playWhenReady);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        change(state, playWhenReady);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getContentPosition() {
        if (playingSinceMs < 0) {
            return positionMs;
        }
        return positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
    }

    @Override
    public void stop() {
        preparation++;
        change(STATE_IDLE, playWhenReady);
    }

    @Override
    public void release() {
        preparation++;
        positionMs = getContentPosition();
        playingSinceMs = -1;
        state = STATE_IDLE;
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the state and playWhenReady; if either changed, posts onPlayerStateChanged with the new
     * values to the listeners on the main looper.
     */
    private void change(int newState, boolean newPlayWhenReady) {
        if (newState == state && newPlayWhenReady == playWhenReady) {
            return;
        }
        positionMs = getContentPosition();
        state = newState;
        playWhenReady = newPlayWhenReady;
        playingSinceMs = state == STATE_READY && playWhenReady ? SystemClock.elapsedRealtime() : -1;

        final boolean toldPlayWhenReady = playWhenReady;
        final int toldState = state;
        mainHandler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(toldPlayWhenReady, toldState);
            }
        });
    }
}
