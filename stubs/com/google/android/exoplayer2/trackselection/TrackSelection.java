// Stand-in for ExoPlayer 2.9's TrackSelection (the served ExoPlayer versions no longer have the API
// the app calls): only its Factory type, which DefaultTrackSelector takes; the stand-in player
// selects no tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** Makes track selections; only a type here. */
    interface Factory {
    }
}
