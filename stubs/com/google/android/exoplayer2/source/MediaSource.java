// Stand-in for ExoPlayer 2.9's MediaSource (the served ExoPlayer versions no longer have the API
// the app calls): a source holds its Uri and the event listeners added to it; nothing is loaded, so
// no event is ever sent to them.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MediaSource {
    private final Uri uri;
    private final Map<MediaSourceEventListener, Handler> eventListeners = new LinkedHashMap<>();

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    /** The media's address. */
    public Uri getUri() {
        return uri;
    }

    /** Keeps the listener, with the handler its events would be posted to. */
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.put(eventListener, handler);
    }

    /** Identifies a period of the media; only a type in MediaSourceEventListener here. */
    public static final class MediaPeriodId {
    }
}
