// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (the served ExoPlayer versions no longer have
// the API the app calls): made and handed to ExoPlayerFactory; the stand-in player selects no
// tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
