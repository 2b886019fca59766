// Stand-in for ExoPlayer 2.9's DefaultLoadControl (the served ExoPlayer versions no longer have the
// API the app calls): made and handed to the player, which buffers nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
