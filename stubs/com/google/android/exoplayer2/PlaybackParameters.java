// Stand-in for ExoPlayer 2.9's PlaybackParameters (the served ExoPlayer versions no longer have the
// API the app calls): only a type in Player.EventListener; the stand-in player never changes them.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
