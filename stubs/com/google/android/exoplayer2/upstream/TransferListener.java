// Stand-in for ExoPlayer 2.9's TransferListener (the served ExoPlayer versions no longer have the
// API the app calls): only the type of the data source factories' listener argument, for which the
// app passes null.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
