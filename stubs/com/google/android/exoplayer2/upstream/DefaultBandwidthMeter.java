// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (the served ExoPlayer versions no longer have
// the API the app calls): made and handed to AdaptiveTrackSelection.Factory; nothing is downloaded,
// so nothing is measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
