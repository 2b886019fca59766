// Stand-in for ExoPlayer 2.9's DefaultHttpDataSource (the served ExoPlayer versions no longer have
// the API the app calls): only the default timeouts the app passes to DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSource {
    /** Default connect timeout, in milliseconds. */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    /** Default read timeout, in milliseconds. */
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private DefaultHttpDataSource() {
    }
}
