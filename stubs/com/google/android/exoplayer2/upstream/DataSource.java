// Stand-in for ExoPlayer 2.9's DataSource (the served ExoPlayer versions no longer have the API the
// app calls): only its Factory type, which the media sources take; the stand-in player reads no
// media.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Makes data sources; only a type here. */
    interface Factory {
    }
}
