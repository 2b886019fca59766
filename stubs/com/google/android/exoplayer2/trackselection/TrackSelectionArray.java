// Stand-in for ExoPlayer 2.9's TrackSelectionArray (the served ExoPlayer versions no longer have
// the API the app calls): only a type in Player.EventListener; the stand-in player never reports
// track selections.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
