// Stand-in for ExoPlayer 2.9's ExoPlaybackException (the served ExoPlayer versions no longer have
// the API the app calls): the type of Player.EventListener.onPlayerError's argument. The stand-in
// player never fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
