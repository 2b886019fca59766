// Stand-in for ExoPlayer 2.9's LoadControl (the served ExoPlayer versions no longer have the API
// the app calls): the stand-in player buffers nothing, so this is only a type.
package com.google.android.exoplayer2;

public interface LoadControl {
}
