// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (the served ExoPlayer versions no longer have
// the API the app calls): only its Factory, made from a bandwidth meter, which the stand-in player
// does not use.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
