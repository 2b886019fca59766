// Stand-in for ExoPlayer 2.9's TrackGroupArray (the served ExoPlayer versions no longer have the
// API the app calls): only a type in Player.EventListener; the stand-in player never reports
// tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
