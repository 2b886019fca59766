// Stand-in for ExoPlayer 2.9's MediaSource (the served ExoPlayer versions no longer have the API
// the app calls): nothing is loaded, so no event is ever sent to the listeners added to a source.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public abstract class MediaSource {

    /** Takes the listener and the handler its events would be posted to; no event ever comes. */
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    }

    /** Identifies a period of the media; only a type in MediaSourceEventListener here. */
    public static final class MediaPeriodId {
    }
}
