// Stand-in for ExoPlayer 2.9's ExoPlayerFactory (the served ExoPlayer versions no longer have the
// API the app calls): makes the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Makes a new player. The track selector and load control are not used, as no media is read.
     */
    public static ExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector,
                                              LoadControl loadControl) {
        return new ExoPlayer();
    }
}
