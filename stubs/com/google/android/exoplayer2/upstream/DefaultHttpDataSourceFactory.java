// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (the served ExoPlayer versions no
// longer have the API the app calls): made and handed to DefaultDataSourceFactory; the stand-in
// player reads no media, so its settings are not used.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener,
                                        int connectTimeoutMillis, int readTimeoutMillis,
                                        boolean allowCrossProtocolRedirects) {
    }
}
