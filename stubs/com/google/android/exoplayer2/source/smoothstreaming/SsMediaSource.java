// Stand-in for ExoPlayer 2.9's SsMediaSource (the served ExoPlayer versions no longer have the API
// the app calls): a SmoothStreaming source; the stand-in player reads no media.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends MediaSource {

    /** Makes sources; the data source factory is not used, as nothing is read. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource();
        }
    }
}
