// Stand-in for ExoPlayer 2.9's BandwidthMeter (the served ExoPlayer versions no longer have the API
// the app calls): only a type; nothing is downloaded, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
