// Stand-in for ExoPlayer 2.9's constants (the served ExoPlayer versions no longer have the API the
// app calls): only the two "unset" markers the app uses.
package com.google.android.exoplayer2;

public final class C {
    /** A window index that is not set. */
    public static final int INDEX_UNSET = -1;

    /** A time that is not set; seeking to it goes to the default position. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
