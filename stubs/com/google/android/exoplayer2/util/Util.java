// Stand-in for ExoPlayer 2.9's Util (the served ExoPlayer versions no longer have the API the app
// calls): only the user-agent helper the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /**
     * Gives a user agent made of the given name and the Android release, e.g.
     * "com.solralia.firstapp (Linux;Android 15) ExoPlayerStandIn". The context is not used.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerStandIn";
    }
}
