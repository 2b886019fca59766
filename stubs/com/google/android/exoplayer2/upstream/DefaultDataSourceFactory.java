// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory (the served ExoPlayer versions no longer
// have the API the app calls): made and handed to the media source factories; the stand-in player
// reads no media, so its arguments are not used.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
