// Stand-in for ExoPlayer 2.9's PlayerControlView (the served ExoPlayer versions no longer have the
// API the app calls): a plain FrameLayout whose children (the fullscreen button and icon) the app's
// layout declares.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
